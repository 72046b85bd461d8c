/*
 * Exercises RestInvoker against two local servers. The application's own services run end to end
 * against StubServer. Recorder's requests list gives the method, URI and body of the calls it
 * received, and its answer and code fields set its reply. The tests check how each RestMethod mode
 * and RestParam setting shapes the URL, and that a POST carries its arguments as a form. They
 * check that one proxy over two interfaces serves each with its own path and list element type.
 * HTTP and connection failures must arrive as RestClientException with the underlying cause
 * attached.
 */
package org.json.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrevo.lib.resources.Recorder;
import com.elrevo.lib.resources.RemoteResourceLoaderRestTransportAdapter;
import com.elrevo.lib.resources.ResourceLoadingException;
import com.elrevo.lib.resources.ResponseCodeException;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;
import com.elrevo.lib.resources.secured.strategy.AuthStrategyListWrapper;
import com.valravel.MotorsportApplication;
import com.valravel.dto.AppVersionResponse;
import com.valravel.dto.ArticleDetails;
import com.valravel.service.ServerServiceFactory;
import com.valravel.stub.StubServer;

import java.net.ConnectException;
import java.util.List;
import java.util.Set;

import org.json.rest.commons.RestClientException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestInvokerTest {
	/**
	 * The expected URL for this interface, /api/x/a%2Fb, has neither the /m method path nor q. The
	 * slash inside the id is percent-encoded, so it stays one path segment.
	 */
	@RestService(path = "/x")
	public interface SlashService {
		@RestMethod(mode = Mode.SLASH_PARAMETER, path = "/m")
		AppVersionResponse get(@RestParam(useInPath = true) String id, @RestParam(name = "q") String q);
	}

	/**
	 * The result is a List of AppVersionResponse, so the invoker must take the element type from
	 * the generic return type to build real objects.
	 */
	@RestService(path = "/y")
	public interface ListService {
		@RestMethod(path = "/all")
		List<AppVersionResponse> all();
	}

	private StubServer server;
	private Recorder recorder;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		recorder = new Recorder();
	}

	@After
	public void tearDown() {
		server.stop();
		recorder.stop();
	}

	/** The factory and loader as MotorsportApplication joins them, over the given API base. */
	private static ServerServiceFactory factory(String api) {
		ThreadSafeApacheResourceLoader loader = new ThreadSafeApacheResourceLoader(new AuthStrategyListWrapper());
		loader.setTimeOut(30000);
		ServerServiceFactory factory = new ServerServiceFactory(api);
		factory.setResourceLoader(loader);
		return factory;
	}

	@Test
	public void appServicesCallTheServer() {
		MotorsportApplication app = MotorsportApplication.get();
		// The application's own services reach the StubServer started in setUp on the default
		// port.
		ArticleDetails article = app.getArticleService().detail(1, "en").getArticle();
		assertEquals("Verstappen wins a wet Monaco Grand Prix", article.getTitle());
		assertEquals(1719705600000L, article.getFrmt_dt_published().getTime());
		// a POSTed form; the session cookie it sets goes with the next call
		assertTrue(app.getAuthService().login("ivan@example.com", "secret1", "en").getStatus());
		assertEquals("ivan", app.getProfileService().profile("en").getProfile().getLogin());
	}

	@Test
	public void eachModeBuildsItsUrl() {
		ServerServiceFactory factory = factory(recorder.url("/api"));
		// The answer set here is the reply body for the calls below; only the first call's result
		// is read, and the rest are checked by their URIs.
		recorder.answer = "{\"status\":true,\"app_version\":\"2.0\"}";
		assertEquals("2.0", factory.buildAppService().getVersion(1).getApp_version());
		// With lang null, the expected URI is /api/profile/?: a trailing ? and no parameter at
		// all.
		factory.buildProfileService().profile(null);
		// The null arguments drop out of the expected query. The text "a b&c" becomes a+b%26c, so
		// its & is not read as a separator.
		factory.buildArticlesService().browse("formula-1", 2, "en", null, null, null, null, "a b&c");
		// The id goes into the path, as /api/articles/5/comments?, and the query stays empty.
		factory.buildArticlesService().comments(5);
		factory.buildCommentsService().getDetails(7, 1);
		RestInvoker invoker = new RestInvoker();
		invoker.setUrl(recorder.url("/api"));
		// A bare RestInvoker, with no ServerServiceFactory, builds the proxy straight from the
		// annotated interface.
		invoker.get(new RemoteResourceLoaderRestTransportAdapter(new ThreadSafeApacheResourceLoader()), SlashService.class)
				.get("a/b", "q");
		String[] expected = { "/api/app/version?platform=1", "/api/profile/?",
				"/api/articles/browse/formula-1?p=2&lang=en&q=a+b%26c", "/api/articles/5/comments?",
				"/api/comments/detail/7/?type=1", "/api/x/a%2Fb" };
		// Requests are matched by position, so the six calls above must stay in this order; all of
		// them are GETs.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], recorder.requests.get(i).uri);
			assertEquals("GET", recorder.requests.get(i).method);
		}
	}

	@Test
	public void secondInterfaceTakesItsOwnPathAndTypedList() {
		recorder.answer = "[{\"app_version\":\"2.0\"}]";
		RestInvoker invoker = new RestInvoker();
		invoker.setUrl(recorder.url("/api"));
		Object proxy = invoker.get(new RemoteResourceLoaderRestTransportAdapter(new ThreadSafeApacheResourceLoader()),
				(Class) SlashService.class, (Class) ListService.class);
		List<AppVersionResponse> all = ((ListService) proxy).all();
		// The /y/all path shows ListService kept its own service path rather than the /x of the
		// first interface.
		assertEquals("/api/y/all", recorder.last().uri);
		assertEquals("2.0", all.get(0).getApp_version());
	}

	@Test
	public void postSendsEveryArgumentAsForm() {
		ServerServiceFactory factory = factory(recorder.url("/api"));
		// The null lang is still sent, as the text null, while the @ and the space are
		// form-encoded.
		factory.buildAuthService().login("a@b.c", "p w", null);
		Recorder.Request login = recorder.last();
		assertEquals("POST /api/auth/login", login.method + " " + login.uri);
		// Compared as sets, so the test does not depend on the order of fields in the body.
		assertEquals(Set.of("email=a%40b.c", "password=p+w", "lang=null"), Set.of(login.body.split("&")));
		factory.buildPhotoService().setAlbumCover(3, 12);
		Recorder.Request cover = recorder.last();
		// setAlbumCover is expected to carry its two values both in the query string and in the
		// form body.
		assertEquals("POST /api/photos/albums/set-cover/?album_id=3&photo_id=12", cover.method + " " + cover.uri);
		assertEquals(Set.of("album_id=3", "photo_id=12"), Set.of(cover.body.split("&")));
	}

	@Test
	public void failuresReachTheCallerWithTheirCauses() throws Exception {
		// Sets the status Recorder replies with to 500.
		recorder.code = 500;
		try {
			factory(recorder.url("/api")).buildAppService().getVersion(1);
			fail();
		} catch (RestClientException e) {
			// The HTTP status survives as the code of the ResponseCodeException cause.
			assertEquals(500, ((ResponseCodeException) e.getCause()).getCode());
		}
		try {
			// The ConnectException two levels down, under ResourceLoadingException, shows the
			// connection to closedUrl is refused.
			factory(Recorder.closedUrl("/api")).buildAppService().getVersion(1);
			fail();
		} catch (RestClientException e) {
			assertTrue(e.getCause() instanceof ResourceLoadingException);
			assertTrue(e.getCause().getCause() instanceof ConnectException);
		}
	}
}
