/*
 * Builds and holds the app-wide services, the image loader and the signed-in session. onCreate
 * registers the singleton and installs the auth strategy factory. It then builds the HTTP resource
 * loader and all services from the server API URL, and last the image loader, which reuses that
 * resource loader. Credentials live in memory and are mirrored in private SharedPreferences
 * together with their class name, and are loaded lazily on the first getCredentials call. Login
 * and logout pass through two nested auth wrappers: the outer one remembers email and password,
 * the inner one replaces the stored credentials.
 */
package com.valravel;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.valravel.dto.JoinResponse;
import com.valravel.dto.LoginResponse;
import com.valravel.dto.LogoutResponse;
import com.valravel.dto.ProfileResponse;
import com.valravel.dto.Series;
import com.valravel.service.AppArticleService;
import com.valravel.service.AppArticleServiceCachingWrapper;
import com.valravel.service.AutoReloadSeriesListItemServiceWrapper;
import com.valravel.service.IAppArticleService;
import com.valravel.service.IAppService;
import com.valravel.service.IArticlesService;
import com.valravel.service.IAuthService;
import com.valravel.service.ICommentService;
import com.valravel.service.IPhotoService;
import com.valravel.service.IProfileService;
import com.valravel.service.ISeriesListItemService;
import com.valravel.service.ISeriesService;
import com.valravel.service.IVideoService;
import com.valravel.service.SeriesListItemService;
import com.valravel.service.SeriesListItemServiceCachingWrapper;
import com.valravel.service.ServerServiceFactory;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.PreferenceHelper;
import com.valravel.ui.tools.StageAuthStrategyFactory;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.IImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.HardSoftImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.images.state.BlackImageStateFactory;
import com.elrevo.lib.images.state.IImageStatefactory;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;
import com.elrevo.lib.resources.secured.UrlParamAuthStrategy;
import com.elrevo.lib.resources.secured.strategy.AuthStrategyListWrapper;
import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import java.io.Serializable;

/**
 * The single Application object, reachable statically through get() once onCreate has run.
 */
public class MotorsportApplication extends Application {
	private static final String TAG = "app";
	private static final String SECURED_PREFERENCES = "SECURED_PREFERENCES";
	private static final String CREDENTIALS_CLASS = "CREDENTIALS_CLASS";

	// Passes the current session token as the PHPSESSID request parameter
	private IAuthStrategy userStrategy = new UrlParamAuthStrategy("PHPSESSID",
			new UrlParamAuthStrategy.IParameterValueProvider(){

				// Goes through getCredentials, so the first call may load credentials from
				// preferences; while NoCredentials is held the value is null.
				public String getValue() {
					return getCredentials().getToken();
				}});
	/**
	 * The same wrapper object is handed to the resource loader in buildServices, which then
	 * appends one strategy built by AuthStrategyFactory.
	 */
	private AuthStrategyListWrapper authStrategiesWrapper = new AuthStrategyListWrapper();
	/**
	 * Null until the first getCredentials or setCredentials call; after loadCredentials it is
	 * never null, because that method falls back to NoCredentials.
	 */
	private ICredentials credentials;
	/**
	 * Emptied in onLowMemory.
	 */
	private IImageCache imageCache = new HardSoftImageCache();
	private PreferenceAuthServiceWrapper preferenceAuthServiceWrapper;
	private IArticlesService articleService;
	private IAuthService authService;
	private IPhotoService photoService;
	private IProfileService profileService;
	private ISeriesService seriesService;
	private ICommentService commentService;
	private IVideoService videoService;
	private ISeriesListItemService seriesListItemService;
	private IAppArticleService appArticleService;
	private IAppService appService;
	
	/**
	 * Assigned in onCreate, so get() returns null before the Application has been created.
	 */
	private static MotorsportApplication instance;

	public static MotorsportApplication get() {
		return instance;
	}

	public IArticlesService getArticleService() {
		return articleService;
	}

	public IAuthService getAuthService() {
		return authService;
	}

	public IPhotoService getPhotoService() {
		return photoService;
	}

	public IProfileService getProfileService() {
		return profileService;
	}

	public ISeriesService getSeriesService() {
		return seriesService;
	}

	public ICommentService getCommentService() {
		return commentService;
	}
	
	public IVideoService getVideoService() {
		return videoService;
	}
	

	public IAuthStrategy getUserStrategy() {
		return userStrategy;
	}

	public ISeriesListItemService getSeriesListItemService() {
		return seriesListItemService;
	}
	
	public IAppArticleService getAppArticleService(){
		return appArticleService;
	}
	
	public IAppService getAppService(){
		return appService;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initException();
		// Set before the services are built, so code that reaches the app through get(), such as
		// onLogin, finds this instance.
		instance = this;
		// Must precede buildServices, which calls AuthStrategyFactory.get().build().
		initSingletons();
		buildServices();
		// Runs after buildServices because the ImageDownloader needs the resourceLoader created
		// there; in the other order it would receive null.
		buildImageLoader();
	}
	
	private IImageStatefactory imageStatefactory;
	
	public IImageStatefactory getImageStatefactory(){
		return imageStatefactory;
	}
	
	private void buildImageLoader(){
		imageStatefactory = new BlackImageStateFactory();
		imageLoader = new ConcurrentImageLoader(new ImageDownloader(resourceLoader), imageStatefactory);
		imageLoader.setStateListener(new ImageScaleStateListener(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE));
	}

	private void initException() {
	}

	private void initSingletons() {
        AuthStrategyFactory.set(new StageAuthStrategyFactory());
	}

	public AuthStrategyListWrapper getAuthStrategy() {
		return authStrategiesWrapper;
	}

	private void setCredentials(ICredentials credentials){
		// Wipes the keys of the credentials held so far, and the stored class name, before
		// switching. Keys of an old type do not linger next to those of a new type.
		if(this.credentials != null){
			SharedPreferences securedPreferences = getSharedPreferences(
					SECURED_PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor securedEditor = securedPreferences
					.edit();
			this.credentials.remove(securedEditor);
			securedEditor.remove(CREDENTIALS_CLASS);
			securedEditor.commit();
		}
		this.credentials = credentials;
		// Passing null only clears. clearCredentials passes NoCredentials, which is saved, so its
		// class name is written and later reloaded by reflection.
		if(this.credentials != null){
			saveCredentials();
		}
		

	}

	/**
	 * Writes the class name, the credential's own fields and the auth strategy factory state
	 * through one editor and commits them together; credentials must be non-null here.
	 */
	private void saveCredentials() {
		SharedPreferences securedPreferences = getSharedPreferences(
				SECURED_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor securedEditor = securedPreferences
				.edit();
		securedEditor.putString(CREDENTIALS_CLASS, credentials.getClass().getName());
		credentials.save(securedEditor);
		AuthStrategyFactory.get().save(securedEditor);
		securedEditor.commit();
	}

	public ICredentials getCredentials() {
		// Lazy load on first access; afterwards the in-memory object is returned without rereading
		// preferences.
		if(credentials == null){
			loadCredentials();
		}
		return credentials;
	}
	
	// Recreates the stored credentials from the class name saved alongside them
	private void loadCredentials(){
		// Assigned first, so an early return or a failure below still leaves a non-null object.
		credentials = new NoCredentials();
		SharedPreferences securedPreferences = getSharedPreferences(
				SECURED_PREFERENCES, MODE_PRIVATE);
		// Nothing was ever saved, so the result stays NoCredentials.
		if (!securedPreferences.contains(CREDENTIALS_CLASS)) {
			return;
		}
		try {
			String credentialsClassName = securedPreferences.getString(
					CREDENTIALS_CLASS, null);
			// The stored name comes from getClass().getName(), which forName accepts for nested
			// classes. The class needs a public no-argument constructor, which all three
			// implementations here have.
			credentials = (ICredentials) Class.forName(credentialsClassName)
					.newInstance();
			credentials.load(securedPreferences);
			AuthStrategyFactory.get().load(securedPreferences);
		} catch (Exception e) {
			return;
		}

	}
	
	/**
	 * Resets to the logged-out state and persists that state.
	 */
	public void clearCredentials(){
		setCredentials(new NoCredentials());
		removeUserService();
	}

	private void addUserService() {
	}
	
	private void removeUserService(){
	}

	public PreferenceAuthServiceWrapper getPreferenceAuthServiceWrapper() {
		return preferenceAuthServiceWrapper;
	}

	private ThreadSafeApacheResourceLoader resourceLoader;
	private BaseImageLoader imageLoader;
	
	private void buildServices() {
		ServerServiceFactory factory = new ServerServiceFactory(
				this.getString(R.string.serverApiUrl));
		// The loader signs requests with authStrategiesWrapper, whose list is filled just below,
		// before any service is used.
		resourceLoader = new ThreadSafeApacheResourceLoader(authStrategiesWrapper);
		resourceLoader.setTimeOut(30000);
		authStrategiesWrapper.getList().add(AuthStrategyFactory.get().build());
		factory.setResourceLoader(resourceLoader);

		articleService = factory.buildArticlesService();

		// PreferenceAuthServiceWrapper is the outermost layer. A login therefore runs the
		// credentials wrapper and the server call first, and the email and password are saved only
		// after a successful status.
		preferenceAuthServiceWrapper = new PreferenceAuthServiceWrapper(
				new CredentialsAuthServiceWrapper(factory.buildAuthService()));
		authService = preferenceAuthServiceWrapper;
		photoService = factory.buildPhotoService();
		profileService = factory.buildProfileService();
		seriesService = factory.buildSeriesService();
		commentService = factory.buildCommentsService();
		videoService = factory.buildVideosService();
		appService = factory.buildAppService();
		// Series list items are served through an auto-reload wrapper around a caching wrapper
		// around a service that reads from seriesService.
		seriesListItemService = new AutoReloadSeriesListItemServiceWrapper(this, new SeriesListItemServiceCachingWrapper(
				new SeriesListItemService(seriesService)));
		appArticleService = new AppArticleServiceCachingWrapper(
				new AppArticleService(articleService));
	}

	public String getSeriesParam() {
		// A null series means no filter; the string resource is sent instead of an alias.
		return series != null ? series.getAlias() : getString(R.string.allParam);
	}

	public String getSeriesTitle() {
		return series != null ? series.getTitle() : getString(R.string.allSeries);
	}

	private Series series;

	public Series getSeries() {
		return series;
	}

	public void setSeries(Series series) {
		this.series = series;
	}

	/**
	 * Non-static so it can call the enclosing setCredentials, clearCredentials and
	 * getSharedPreferences.
	 */
	private class CredentialsAuthServiceWrapper implements IAuthService {
		
		private IAuthService service;

		public CredentialsAuthServiceWrapper(IAuthService service) {
			this.service = service;
			removeUserService();
		}

		public LoginResponse login(String email, String password, String lang) {
			// Clearing first means a rejected or failed login leaves NoCredentials stored rather
			// than the previous user.
			clearCredentials();
			try {
				LoginResponse response = service.login(email, password, lang);
				if (response.getStatus()) {
					onLogin(email, response);
				}
				return response;
			} catch (Throwable e) {
				clearCredentials();
				RuntimeException runtimeException;
				if(e instanceof RuntimeException){
					runtimeException = (RuntimeException) e;
				}else{
					runtimeException = new RuntimeException(e);
				}
				throw runtimeException;
			}
		}

		private void onLogin(String email, LoginResponse loginResponse) {
			UserCredentials credentials = new UserCredentials(email,
					loginResponse.getToken());
			// When the profile status is false, the credentials are saved with only the email and
			// token set.
			ProfileResponse profile = get().getProfileService().profile(null);
			if(profile.getStatus()){
				credentials.setLogin(profile.getProfile().getLogin());
				credentials.setUsername(profile.getProfile().getUser_name());
				credentials.setUserId(profile.getProfile().getUser_id());
			}
			setCredentials(credentials);
			addUserService();
		}

		public JoinResponse join(String login, String email, String password) {
			return service.join(login, email, password);
		}

		/**
		 * The finally block resets the auth strategy state and credentials whether the server
		 * logout returns or throws. An exception still propagates after the reset.
		 */
		public LogoutResponse logout() {
			try{
				return service.logout();
			}finally{
				SharedPreferences securedPreferences = getSharedPreferences(
						SECURED_PREFERENCES, MODE_PRIVATE);
				SharedPreferences.Editor securedEditor = securedPreferences.edit();
				AuthStrategyFactory.get().clear(securedEditor);
				AuthStrategyFactory.get().clear(securedEditor);
				AuthStrategyFactory.get().save(securedEditor);
				securedEditor.commit();
				
				clearCredentials();
			}
		}
	}

	/**
	 * Remembers the email and password of a successful login through PreferenceHelper and forgets
	 * them on logout; setEnabled(false) turns off both.
	 */
	public static class PreferenceAuthServiceWrapper implements IAuthService {
		private PreferenceHelper helper = new PreferenceHelper();
		private IAuthService service;
		private boolean enabled = true;

		public PreferenceAuthServiceWrapper(IAuthService service) {
			this.service = service;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public JoinResponse join(String login, String email, String password) {
			return service.join(login, email, password);
		}

		public LoginResponse login(String email, String password, String lang) {
			LoginResponse response = service.login(email, password, lang);
			// Both conditions are required: a failed login or a disabled wrapper saves nothing.
			if (response.getStatus() && enabled) {
				helper.saveUserName(email);
				helper.savePassword(password);
			}
			return response;
		}

		public LogoutResponse logout() {
			// If the inner logout throws, the removal below is skipped and the saved email and
			// password remain.
			LogoutResponse response = service.logout();
			if (enabled) {
				helper.removeUsername();
				helper.removePassword();
			}
			return response;
		}

	}
	
	/**
	 * Logged-out state: null token, isLoggedIn false, and nothing read, written or removed in
	 * preferences.
	 */
	public static class NoCredentials implements ICredentials{

		public String getToken() {
			return null;
		}

		public boolean isLoggedIn() {
			return false;
		}

		@Override
		public void load(SharedPreferences credentialsPreferences) {
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
		}
		
		public void remove(SharedPreferences.Editor editor){
		}
	}

	/**
	 * Reports isLoggedIn true without a user; only the token is persisted, under the same key
	 * string that UserCredentials uses for its token.
	 */
	public static class AnonymousCredentials implements ICredentials{
		
		private String token;
		
		private static final String TOKEN = "TOKEN";
		
		public AnonymousCredentials(String token) {
			this.token = token;
		}

		public AnonymousCredentials() {
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public boolean isLoggedIn() {
			return true;
		}

		@Override
		public void load(SharedPreferences credentialsPreferences) {
			token = credentialsPreferences.getString(TOKEN, null);
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			editor.putString(TOKEN, token);
		}
		
		public void remove(SharedPreferences.Editor editor){
			editor.remove(TOKEN);
		}
	}
	
	/**
	 * A signed-in user. The email and token come from the login response; login, username and id
	 * are filled from the profile when it loads.
	 */
	public static class UserCredentials implements ICredentials{
		
		private String email;
		private String token;
		private String login;
		private String username;
		private Integer userId;
		
		private static final String EMAIL = "EMAIL";
		private static final String LOGIN = "LOGIN";
		private static final String TOKEN = "TOKEN";
		private static final String USERNAME = "USERNAME";
		private static final String USER_ID = "USER_ID";
		
		public UserCredentials(String email, String token) {
			setEmail(email);
			setToken(token);
		}

		public UserCredentials() {
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		@Override
		public boolean isLoggedIn() {
			return true;
		}

		@Override
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getLogin() {
			return login;
		}

		public void setLogin(String login) {
			this.login = login;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public Integer getUserId() {
			return userId;
		}

		public void setUserId(Integer userId) {
			this.userId = userId;
		}

		@Override
		public boolean equals(Object o) {
			// Equality rests on login alone, so two objects with different tokens or emails but
			// the same login are equal, and two with null login are equal too.
			if(o == null || !(o instanceof UserCredentials)){
				return false;
			}
			UserCredentials c = (UserCredentials) o;
			return login == null ? c.getLogin() == null : login.equals(c.getLogin());
		}

		@Override
		public void load(SharedPreferences credentialsPreferences) {
			email = credentialsPreferences.getString(EMAIL, null);
			token = credentialsPreferences.getString(TOKEN, null);
			login = credentialsPreferences.getString(LOGIN, null);
			username = credentialsPreferences.getString(USERNAME, null);
			// getInt defaults to 0, so a user saved with a null userId (save skips the key then)
			// loads back with userId 0, not null.
			userId = credentialsPreferences.getInt(USER_ID, 0);
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			editor.putString(EMAIL, email);
			editor.putString(TOKEN, token);
			editor.putString(LOGIN, login);
			editor.putString(USERNAME, username);
			if (userId != null) {
				editor.putInt(USER_ID, userId);
			}
		}

		@Override
		public void remove(SharedPreferences.Editor editor) {
			editor.remove(EMAIL);
			editor.remove(TOKEN);
			editor.remove(LOGIN);
			editor.remove(USERNAME);
			editor.remove(USER_ID);
		}
		
	}
	
	/**
	 * Implementations are recreated by class name in loadCredentials, so each needs a public
	 * no-argument constructor, and load must read the keys that save writes.
	 */
	public static interface ICredentials extends Serializable{
		String getToken();

		boolean isLoggedIn();
		void load(SharedPreferences credentialsPreferences);
		void save(SharedPreferences.Editor editor);
		void remove(SharedPreferences.Editor editor);
	}

	public IImageLoader getImageLoader() {
		return imageLoader;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops the cached images held in imageCache to free memory.
		imageCache.clear();
	}
}
