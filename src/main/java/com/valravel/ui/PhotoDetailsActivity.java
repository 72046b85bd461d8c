/*
 * Shows a list of photos as a swipeable full-size pager with a thumbnail strip, and lets the user
 * share the photo on screen. The list passes between screens as a serialized file in the cache
 * directory. start writes it and puts its path in the intent, onCreate reads it back and deletes
 * it, and onSaveInstanceState writes it again for a recreated screen. A swipe or a thumbnail tap
 * leads to setSelectedPage, which updates the position, title and share intent and queues loads
 * for that page and its neighbours. Tapping an image toggles full-screen mode, which hides or
 * shows the action bar, and zooming turns it on.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Photo;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.ShareHelper;
import com.valravel.ui.widget.TouchImageView;
import com.elrevo.lib.images.BackgroundImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.IImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.ExternalStorageImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.images.state.BlackImageStateFactory;
import com.elrevo.lib.resources.IRemoteResourceLoader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoDetailsActivity extends MotorsportActivity {
	private static final String FULL_SCREEN_MODE = "FULL_SCREEN_MODE";
	private static final String POSITION = "POSITION";
	private static final String PHOTOS_FILE = "PHOTOS";
	private static final String ARE_USER_PHOTOS = "ARE_USER_PHOTOS";
	private static final String INTENT_PHOTOS = "intent_photos";
	private static final String FILES = "FILES";

	/**
	 * Set when a configuration change alters the orientation. onDestroy then keeps the image cache
	 * so the recreated screen can reuse downloaded images.
	 */
	private boolean orientationChanged = false;

	private static final String IMAGE_CACHE = "IMAGE_CACHE";
	/**
	 * Size name passed to ImageSizeHelper for pager images. The thumbnail Adapter declares its own
	 * value under the same name, which shadows this one inside it.
	 */
	private static final String IMAGE_SIZE_NAME = "s1";
	private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());

	/**
	 * Callbacks from a TouchImageView to this screen. direction carries one of TouchImageView's
	 * BORDER constants, and any other value is ignored.
	 */
	public static interface TouchViewListener {
		void onZoom();

		void onPageBorderReached(int direction);
	}

	private List<Photo> photos;
	private Photo currentPhoto;
	private Boolean areUserPhotos;
	/**
	 * Index of the page shown. setSelectedPage keeps it current, and it is saved and restored
	 * across recreation.
	 */
	private Integer position;

	private ViewPager pager;
	private Gallery gallery;
	/**
	 * Loads full-size images into pager pages. clearQueue on it lets startLoading drop requests
	 * for pages no longer near the selection.
	 */
	private BackgroundImageLoader imageLoader;
	private IImageLoader smallImageLoader;
	private MotorsportPagerAdapter pagerAdapter;
	private Adapter adapter;

	private boolean fullScreenMode = false;
	private ShareActionProvider actionProvider;
	private int lastOrientation;

	private View container;

	private IRemoteResourceLoader loader;
	private IImageCache imageCache;
	private IImageRetriever imageRetriever;

	/**
	 * One listener shared by every pager image view, so a tap on any page toggles the mode.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleViewMode();
		}
	};

	/**
	 * Builds the URL from the photo at position and the pager size name, then hands the view to
	 * the background loader, which fills it once the image is retrieved.
	 */
	private void loadImage(final ImageView view, final int position) {
		String url = ImageSizeHelper.getImageUrl(photos.get(position)
				.getPhoto(), IMAGE_SIZE_NAME);
		log.debug("loading for #{} for {}", position, url);
		imageLoader.load(url, view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_details);

		lastOrientation = getResources().getConfiguration().orientation;
		buildImageLoader();
		if (savedInstanceState != null) {
			areUserPhotos = savedInstanceState.getBoolean(ARE_USER_PHOTOS);
			String filename = savedInstanceState.getString(PHOTOS_FILE);
			try {
				photos = loadPhotos(photosPath(filename));
			} catch (Exception e) {
				Log.e("PHOTO", "Failed to load photos");
			}
			position = savedInstanceState.getInt(POSITION);
			fullScreenMode = savedInstanceState.getBoolean(FULL_SCREEN_MODE);
			imageCache.restoreState(IMAGE_CACHE, savedInstanceState);
		} else {
			areUserPhotos = getIntent().getBooleanExtra(ARE_USER_PHOTOS, false);
			String filename = getIntent().getStringExtra(PHOTOS_FILE);
			try {
				photos = loadPhotos(photosPath(filename));
			} catch (Exception e) {
				Log.e("PHOTO", "Failed to load photos");
			}
			position = getIntent().getIntExtra(POSITION, 0);
		}
		actionProvider = new ShareActionProvider(this);
		// Without the list, as when another screen has taken its file, there is nothing to show.
		if (photos == null) {
			finish();
			return;
		}
		bindControls();
		initControls();
		gallery.setSelection(position);
		showImage(position);
		applyViewMode();
		// Called directly rather than left to the pager's page-change callback, so the title,
		// share intent and loading are set up for the starting page too.
		setSelectedPage(position);
		// Copied from areUserPhotos, so only a screen showing user photos sets the inherited flag.
		mIsNeedToDestroyAfterLogout = areUserPhotos;
	}

	/**
	 * Resolves the name against the canonical cache directory and accepts only files inside it.
	 * The trailing separator stops a sibling such as "cache2" from passing the prefix test. A null
	 * name throws, so onCreate logs the failure and closes the screen.
	 */
	private String photosPath(String filename) throws IOException {
		if (filename == null)
			throw new IOException("No photos file");
		File base = getCacheDir().getCanonicalFile();
		// Canonical form resolves ".." and symbolic links before the prefix test. For example,
		// cacheDir/../x resolves to a path beside the cache directory and is rejected.
		File file = new File(filename).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Photos file outside cache dir");
		return file.getPath();
	}

	/**
	 * Reads the single list object that savePhotoToFile wrote. Once the stream is open, the file
	 * is deleted in finally whether or not reading succeeds. A second read of the same path
	 * therefore fails, and onCreate closes the screen.
	 */
	private static List<Photo> loadPhotos(String filename) throws IOException,
			ClassNotFoundException {

		File file = new File(filename);
        FileInputStream fileIn = new FileInputStream(file);
        ObjectInputStream in = new ObjectInputStream(fileIn);
		try {
			return (List<Photo>)in.readObject();
		} finally {
			in.close();
			file.delete();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARE_USER_PHOTOS, areUserPhotos);
		try {
			// If saving fails, PHOTOS_FILE is left out. On restore the null name makes photosPath
			// throw, and the restored screen closes.
			outState.putString(PHOTOS_FILE, savePhotoToFile(this, photos));
		} catch (IOException e) {
		}
		outState.putInt(POSITION, position);
		outState.putBoolean(FULL_SCREEN_MODE, fullScreenMode);
		// Saved under IMAGE_CACHE, the same key onCreate restores it from.
		imageCache.saveState(IMAGE_CACHE, outState);
	}

	@SuppressWarnings("unchecked")
	private void bindControls() {
		container = findViewById(R.id.PhotoDetails_container);
		pager = (ViewPager) findViewById(R.id.PhotoDetails_pager);
		gallery = (Gallery) findViewById(R.id.PhotoDetails_gallery);
	}

	/**
	 * Builds two loaders over one disk cache kept in the cache directory. imageRetriever downloads
	 * through the resource loader built from AuthStrategyFactory and stores results in that cache.
	 * The pager loader wraps imageRetriever in a second caching layer and sets scale types per
	 * load state. The thumbnail loader uses imageRetriever directly with its own state factory.
	 */
	private void buildImageLoader() {
		loader = new ThreadSafeApacheResourceLoader(AuthStrategyFactory.get()
				.build());
		imageCache = new ExternalStorageImageCache(getCacheDir()
				.getAbsolutePath());
		imageRetriever = new CachingRetrieverWrapper(new ImageDownloader(
				loader), imageCache);
		imageLoader = new BackgroundImageLoader(new CachingRetrieverWrapper(
				imageRetriever, imageCache), MotorsportApplication.get()
				.getImageStatefactory(), 1);
		imageLoader.setStateListener(new ImageScaleStateListener(
				ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER,
				ImageView.ScaleType.MATRIX, ImageView.ScaleType.CENTER_INSIDE));

		smallImageLoader = new ConcurrentImageLoader(imageRetriever, new BlackImageStateFactory());

	}

	/**
	 * Always writes to the name intent_photos in the cache directory, replacing any earlier file.
	 * It returns the absolute path, which photosPath accepts because it lies inside that
	 * directory.
	 */
	private static String savePhotoToFile(Context ctx, List<Photo> photos) throws IOException {
		File file = new File(ctx.getCacheDir(), INTENT_PHOTOS);
		if (file.exists())
			file.delete();
		FileOutputStream fostream = new FileOutputStream(file);
		ObjectOutputStream ostream = new ObjectOutputStream(fostream);
        try {
		    ostream.writeObject(photos);
        } finally {
            ostream.close();
        }

		return file.getAbsolutePath();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		orientationChanged = newConfig.orientation != lastOrientation;
		super.onConfigurationChanged(newConfig);
		container.requestLayout();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.stop();
        smallImageLoader.stop();
		if (!orientationChanged)
			imageCache.clear();
	}

	/**
	 * Only the ActionBarImpl implementation exposes this switch, and other bars keep their
	 * animation. Turning it off makes the hide and show in applyViewMode take effect at once.
	 */
	private void removeActionBarAnimation() {
		ActionBar bar = getSupportActionBar();
		if (bar instanceof ActionBarImpl) {
			ActionBarImpl barImpl = (ActionBarImpl) bar;
			barImpl.setShowHideAnimationEnabled(false);
		}
	}

	/**
	 * A thumbnail tap only moves the pager. The pager's onPageSelected then runs setSelectedPage,
	 * so both kinds of selection update the screen the same way.
	 */
	private void initControls() {
		adapter = new Adapter(getActivity(), photos);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				showImage(position);
			}
		});

		pagerAdapter = new MotorsportPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setSelectedPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * currentPhoto must be assigned before createShareIntent, which reads it to build the share
	 * text.
	 */
	private void setSelectedPage(int position) {
		log.debug("setSelectedPage #{}", position);
		this.position = position;
		gallery.setSelection(position);
		currentPhoto = photos.get(position);
		getSupportActionBar().setTitle(currentPhoto.getTitle());
		actionProvider.setShareIntent(createShareIntent());
		startLoading(position);

	}

	/**
	 * Empties the queue, then queues the current page followed by its neighbours. For example,
	 * position 4 queues 4, then 5, then 3.
	 */
	private void startLoading(int position) {
		imageLoader.clearQueue();
		checkInQueue(position);
		checkInQueue(position + 1);
		checkInQueue(position - 1);
	}

	/**
	 * Pager views are found by the tag createImageView sets, the position as a string. A page the
	 * pager has not built yet has no view and is skipped, because instantiateItem loads it when it
	 * is created. Out-of-range neighbours, such as -1 on the first page, are skipped as well.
	 */
	private void checkInQueue(int position) {
		log.debug("checkInQueue for #{}", position);
		if (position < 0 || position >= pager.getAdapter().getCount()) {
			// no item
			log.debug("Skip loading (no item) #{}", position);
		} else {
			ImageView image = (ImageView) pager.findViewWithTag(String
					.valueOf(position));
			if (image == null) {
				log.debug("Skip loading (no imageView) for #{}", position);
			} else {
				loadImage(image, position);
			}
		}
	}

	private void toggleViewMode() {
		fullScreenMode = !fullScreenMode;
		applyViewMode();
	}

	private void applyViewMode() {
		removeActionBarAnimation();
		if (fullScreenMode)
			getSupportActionBar().hide();
		else
			getSupportActionBar().show();
	}

	private void showImage(int position) {
		pager.setCurrentItem(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(R.string.share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setActionProvider(actionProvider);
		actionProvider.setShareHistoryFileName("share_history.xml");
		return true;
	}

	/**
	 * When no photo is current, the intent carries no text.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		if (currentPhoto != null)
			shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.buildPhotoUrl(
					currentPhoto, getString(R.string.lang), areUserPhotos));
		return shareIntent;
	}

	/**
	 * Entry point for other screens. The list travels through a file rather than the intent
	 * extras. If the file can't be written, the failure is logged and the screen is not started.
	 */
	public static void start(Context ctx, List<Photo> photos, int position,
			boolean isUserPhotos) {

		Intent intent = new Intent(ctx, PhotoDetailsActivity.class);
		intent.putExtra(ARE_USER_PHOTOS, isUserPhotos);
		try {
			String filename = savePhotoToFile(ctx, photos);
			intent.putExtra(PHOTOS_FILE, filename);
		} catch (IOException e) {
			Log.e("PHOTO", "Failed to save photos");
			return;
		}

		intent.putExtra(POSITION, position);
		ctx.startActivity(intent);

	}

	/**
	 * Creates one TouchImageView per page on demand. Each view is tagged with its position so
	 * checkInQueue can find it.
	 */
	private class MotorsportPagerAdapter extends PagerAdapter {

		private ImageView createImageView(int position) {
			TouchImageView view = new TouchImageView(PhotoDetailsActivity.this);
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			view.setOnClickListener(imageClickListener);
			// Zooming turns full-screen mode on but never turns it off. A border report changes
			// the stored position by one and reruns setSelectedPage with the new value.
			view.setTouchImageViewListener(new TouchViewListener() {
				@Override
				public void onZoom() {

					if (!fullScreenMode) {
						fullScreenMode = true;
						applyViewMode();
					}
				}

				@Override
				public void onPageBorderReached(int direction) {
					switch (direction) {
					// left or upper border reached
					case TouchImageView.BORDER_LEFT:
						PhotoDetailsActivity.this.setPosition(PhotoDetailsActivity.this
								.getPosition() - 1);
						PhotoDetailsActivity.this.setSelectedPage(
								PhotoDetailsActivity.this.getPosition());
						break;
					// right border reached
					case TouchImageView.BORDER_RIGHT:
						PhotoDetailsActivity.this.setPosition(PhotoDetailsActivity.this
								.getPosition() + 1);
						PhotoDetailsActivity.this.setSelectedPage(
								PhotoDetailsActivity.this.getPosition());
						break;
					default:
						break;
					}
				}
			});
			// This tag format must match the lookup in checkInQueue.
			view.setTag(String.valueOf(position));
			return view;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView view = createImageView(position);
			pager.addView(view, 0);
			log.debug("created imageView for #{}", position);
			// Loading starts as soon as the view exists, so pages built after startLoading ran
			// still get their image.
			loadImage(view, position);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			pager.removeView((View) view);
			System.gc();
			Runtime.getRuntime().gc();
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	/**
	 * Keeps the thumbnail ImageView found in a row, stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class Holder {
		public ImageView getImage() {
			return image;
		}

		private ImageView image;

		public Holder(View view) {
			image = (ImageView) view
					.findViewById(R.id.PhotoDetails_galleryImage);
		}
	}

	/**
	 * Thumbnails use their own size name and the concurrent loader. Recycled rows keep their
	 * Holder, and only the image request changes.
	 */
	public class Adapter extends ArrayAdapter<Photo> {

		private LayoutInflater inflater;
		private static final String IMAGE_SIZE_NAME = "s5";

		public Adapter(Context context, List<Photo> objects) {
			// Resource id 0 goes unused because getView inflates gallery_image itself.
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Photo photo = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_image, null);
				Holder holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();

            smallImageLoader.load(ImageSizeHelper.getImageUrl(photo.getPhoto(),
            		IMAGE_SIZE_NAME), holder.getImage());
			return convertView;
		}

	}

	private int getPosition() {
		return position;
	}

	/**
	 * Used by the border callback in the pager adapter before it calls setSelectedPage.
	 */
	private void setPosition(int newPos) {
		position = newPos;
	}
}
