/*
 * Runs image retrieval, caching and loading against a local StubServer that is started before each
 * test and stopped after it. The tests go from single retrievers (a plain downloader, a scaled one
 * and an ordered chain) to caches behind CachingRetrieverWrapper, then to loaders that put
 * pictures into ImageViews, and last to the background loader's queue. The checks expect pictures
 * under s4 to be 100 pixels wide, under s5 150 and under s3 200.
 */
package com.elrevo.lib.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrevo.lib.images.cache.ExternalStorageImageCache;
import com.elrevo.lib.images.cache.HardImageCache;
import com.elrevo.lib.images.cache.HardSoftImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.cache.PurgeImageCacheWrapper;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.images.retrieve.OrderedImageRetriever;
import com.elrevo.lib.images.retrieve.ScaledImageDownloader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;
import com.valravel.MotorsportApplication;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	private static final String IMAGES = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/api/images/";
	/**
	 * A URL on the same server whose reply does not decode as an image, used for the failure
	 * paths.
	 */
	private static final String NOT_AN_IMAGE = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/api/app/version";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	private ThreadSafeApacheResourceLoader loader = new ThreadSafeApacheResourceLoader();

	@Before
	public void setUp() {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloaderScaledAndOrderedRetrieversDecodePng() throws Exception {
		ImageDownloader downloader = new ImageDownloader(loader);
		Bitmap bitmap = downloader.retrieve(IMAGES + "s4/a.png");
		assertEquals(100, bitmap.getWidth());
		// The top byte of an ARGB pixel is its alpha, so 0xFF means the decoded pixel is opaque.
		assertEquals(0xFF, bitmap.getPixel(50, 50) >>> 24);
		// b.png is copied into a temporary file because the scaled downloader is given a local
		// path.
		File file = tmp.newFile();
		try (InputStream in = loader.load(IMAGES + "b.png")) {
			Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		ScaledImageDownloader scaled = new ScaledImageDownloader();
		scaled.setWidth(150);
		scaled.setHeight(100);
		// The result takes the width and height set above, 150 by 100.
		bitmap = scaled.retrieve(file.getPath());
		assertEquals(150, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
		// the scaled one reads files only, so the next one gives it
		assertEquals(150, new OrderedImageRetriever(scaled, downloader).retrieve(IMAGES + "s5/c.png").getWidth());
		try {
			// Both retrievers fail here: the URL is no file, and the downloader gets a reply it
			// cannot decode, so a RetrieveException carries the decoding failure as its cause.
			new OrderedImageRetriever(scaled, downloader).retrieve(NOT_AN_IMAGE);
			fail();
		} catch (RetrieveException e) {
			assertTrue(e.getCause().getMessage().startsWith("Failed to decode image"));
		}
	}

	@Test
	public void cachingRetrieverAnswersRepeatsFromEachCache() throws Exception {
		String url = IMAGES + "s4/d.png";
		ExternalStorageImageCache disk = new ExternalStorageImageCache(tmp.getRoot().getPath());
		PurgeImageCacheWrapper purge = new PurgeImageCacheWrapper(new HardImageCache());
		HardSoftImageCache hardSoft = new HardSoftImageCache(1);
		ImageDownloader downloader = new ImageDownloader(loader);
		// Each cache gets a fresh counter; the second retrieve of the same URL must come from the
		// cache, so the downloader runs once per cache.
		for (IImageCache cache : new IImageCache[] { hardSoft, new HardImageCache(), disk, purge }) {
			// A one-element array, since a lambda may only capture effectively final locals but
			// may change their contents.
			int[] calls = { 0 };
			IImageRetriever counting = u -> {
				calls[0]++;
				return downloader.retrieve(u);
			};
			CachingRetrieverWrapper retriever = new CachingRetrieverWrapper(counting, cache);
			retriever.retrieve(url);
			assertEquals(100, retriever.retrieve(url).getWidth());
			assertEquals(1, calls[0]);
		}
		// one past the hard capacity moves to the soft level
		Bitmap first = hardSoft.get(url);
		// A second entry pushes the URL out of the single hard slot; assertSame then shows the
		// very same bitmap still comes back from the soft level.
		hardSoft.put("other", first.copy(first.getConfig(), false));
		assertSame(first, hardSoft.get(url));
		// the disk cache's index is saved and restored; its files are decoded again
		Bundle state = new Bundle();
		// Only the index is saved under the key "ids"; a new cache on the same folder reads its
		// files again from it.
		disk.saveState("ids", state);
		ExternalStorageImageCache restored = new ExternalStorageImageCache(tmp.getRoot().getPath());
		restored.restoreState("ids", state);
		assertEquals(100, restored.get(url).getWidth());
		restored.clear();
		assertNull(restored.get(url));
		// the purge wrapper clears its cache once no get came for the delay
		purge.setPurgeDelay(1000);
		// This get is the last one, so the purge delay counts from here.
		assertNotNull(purge.get(url));
		// Idling the main looper 1500 ms, past the 1000 ms delay, lets the scheduled purge run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(purge.contains(url));
	}

	/**
	 * Null until a bitmap drawable is set, so the waits below last until a picture arrives.
	 */
	private static Bitmap shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void imageLoadersPutThePictureIntoTheView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		IImageLoader appLoader = MotorsportApplication.get().getImageLoader();
		// a view given another url takes only the latest one's picture
		appLoader.load(IMAGES + "s4/e.png", view);
		appLoader.load(IMAGES + "s5/e.png", view);
		AppLauncher.await(() -> shown(view), 10000);
		AppLauncher.pump(300);
		// The 150-pixel width is that of the s5 picture, so the earlier s4 request did not end up
		// in the view.
		assertEquals(150, shown(view).getWidth());
		assertEquals(ScaleType.CENTER_INSIDE, view.getScaleType());

		BackgroundImageLoader background = new BackgroundImageLoader(new ImageDownloader(loader),
				MotorsportApplication.get().getImageStatefactory(), 1);
		// Per the checks below, the third scale type is expected on a shown picture and the fourth
		// on the failed URL.
		background.setStateListener(new ImageScaleStateListener(ScaleType.FIT_XY, ScaleType.CENTER, ScaleType.MATRIX,
				ScaleType.CENTER_CROP));
		ImageView[] views = new ImageView[3];
		String[] urls = { IMAGES + "s4/f.png", IMAGES + "s3/g.png", NOT_AN_IMAGE };
		for (int i = 0; i < 3; i++) {
			views[i] = new ImageView(RuntimeEnvironment.getApplication());
			background.load(urls[i], views[i]);
		}
		// Waits for the failing view's CENTER_CROP before looking at the other two views.
		AppLauncher.await(() -> views[2].getScaleType() == ScaleType.CENTER_CROP, 10000);
		assertEquals(ScaleType.MATRIX, views[0].getScaleType());
		assertEquals(100, shown(views[0]).getWidth());
		assertEquals(200, shown(views[1]).getWidth());
		// The failed view gets a ColorDrawable instead of a picture.
		assertTrue(views[2].getDrawable() instanceof ColorDrawable);
	}

	@Test
	public void freedWorkerGoesOnPastAQueuedUrlThatHasItsPicture() {
		Semaphore gate = new Semaphore(0);
		List<String> retrieved = new CopyOnWriteArrayList<String>();
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The retriever records each URL and then blocks on the gate, so the single worker stays
		// busy with "a" while "b" and "c" wait in the queue.
		BackgroundImageLoader background = new BackgroundImageLoader(u -> {
			retrieved.add(u);
			gate.acquireUninterruptibly();
			return bitmap;
		}, MotorsportApplication.get().getImageStatefactory(), 1);
		background.load("a");
		background.load("b");
		background.load("c");
		// Marks "b" as downloaded from outside, so the freed worker should skip it.
		background.onStateChanged("b", MotorsportApplication.get().getImageStatefactory().buildDownloaded(bitmap));
		// Two permits: one frees the retrieve of "a", the other that of "c".
		gate.release(2);
		AppLauncher.await(() -> retrieved.contains("c"), 5000);
		// "b" never reached the retriever.
		assertEquals(List.of("a", "c"), retrieved);
	}
}
