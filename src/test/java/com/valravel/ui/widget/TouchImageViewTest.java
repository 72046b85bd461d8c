/*
 * Feeds made-up touch events to the photo pager of PhotoDetailsActivity, which is opened on photo
 * 1 against StubServer. Taps must toggle the action bar, and double taps must zoom and unzoom the
 * TouchImageView. A zoomed photo dragged past its edge must turn the pager's page. Touch gives
 * each event a later time than the one before, and AppLauncher.pump moves the main looper on so
 * gesture timeouts and pager animations run.
 */
package com.valravel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.actionbarsherlock.app.ActionBar;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;
import com.valravel.ui.PhotoDetailsActivity;
import com.valravel.ui.PhotoDetailsTest;
import com.valravel.ui.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo pages of PhotoDetailsActivity, touched through its pager. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
	private StubServer server;
	private PhotoDetailsActivity details;
	private ViewPager pager;
	/** The time of the last touch event, never behind the main looper's clock. */
	private long time;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		details = PhotoDetailsTest.open(1).get();
		pager = (ViewPager) details.findViewById(R.id.PhotoDetails_pager);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TouchImageView page(String tag) {
		TouchImageView image = (TouchImageView) pager.findViewWithTag(tag);
		// The pixel offsets used in the tests assume a page laid out 600 px wide, so this waits
		// until Screens.width reports that.
		AppLauncher.await(() -> Screens.width(image) == 600, 20000);
		return image;
	}

	private void touch(int action, float x) {
		// Adding 20 ms to the later of the last event time and the looper clock keeps event times
		// strictly rising, even after pump has moved the clock past the last event. For example, a
		// last event at 1000 with the clock at 1500 gives 1520.
		time = Math.max(time, SystemClock.uptimeMillis()) + 20;
		MotionEvent event = MotionEvent.obtain(time, time, action, x, 150, 0);
		pager.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(float x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	private void doubleTap(float x) {
		tap(x);
		// The second tap's down lands 80 ms after the first up (these 60 plus touch's 20, if the
		// clock is not ahead), well inside Android's 300 ms double-tap timeout.
		time += 60;
		tap(x);
		// 400 ms of looper time lets pending gesture timeouts and anything the double tap started
		// run out.
		AppLauncher.pump(400);
	}

	/** Drags from x by dx in five steps; the finger stays down. */
	private void drag(float x, float dx) {
		touch(MotionEvent.ACTION_DOWN, x);
		for (int step = 1; step <= 5; step++)
			touch(MotionEvent.ACTION_MOVE, x + dx * step / 5);
	}

	@Test
	public void tapTogglesFullScreenAndZoomEntersIt() {
		TouchImageView image = page("1");
		ActionBar bar = details.getSupportActionBar();
		tap(160);
		// Pumping past the double-tap timeout lets the single tap be taken as a tap, so the bar
		// hides.
		AppLauncher.pump(400);
		assertFalse(bar.isShowing());
		tap(160);
		AppLauncher.pump(400);
		assertTrue(bar.isShowing());
		doubleTap(160);
		assertFalse(bar.isShowing());
		// Zoomed content that can scroll both left and right shows the zoom survived the bar
		// hiding.
		assertTrue("zoom kept as the bar hides", image.canScrollHorizontally(-1) && image.canScrollHorizontally(1));
		doubleTap(160);
		// Scrolling neither way means the image is back at its unzoomed fit.
		assertFalse(image.canScrollHorizontally(-1) || image.canScrollHorizontally(1));
		assertFalse(bar.isShowing());
	}

	@Test
	public void zoomedPhotoDraggedWellPastItsEdgeTurnsThePage() throws Exception {
		page("1");
		doubleTap(160);
		// the picture, twice the view's width, has 160 px to its right edge: 60 px more are let go
		drag(300, -220);
		// The drag from 300 ended at 80, so the finger lifts there.
		touch(MotionEvent.ACTION_UP, 80);
		settle();
		PhotoDetailsTest.assertShows(details, 1, "Paddock scooter", String.format(PhotoDetailsTest.LINK, "motogp", "paddock-scooter"));
		// A scrollX of exactly one pager width means page index 1 is fully in place, not partway.
		assertEquals(pager.getWidth(), pager.getScrollX());
		// The newly shown photo is not zoomed, so this 150 px drag moves the pager itself, and
		// settling lands on page 2 at twice the width.
		drag(300, -150);
		touch(MotionEvent.ACTION_UP, 150);
		settle();
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		PhotoDetailsTest.assertShows(details, 2, "Rally car in the forest", String.format(PhotoDetailsTest.LINK, "wrc", "rally-car-in-the-forest"));
		page("2");
		doubleTap(160);
		// A rightward drag of 280 px, from 20 to 300, on zoomed photo 2 goes past its left edge,
		// and the pager goes back to photo 1.
		drag(20, 280);
		touch(MotionEvent.ACTION_UP, 300);
		settle();
		PhotoDetailsTest.assertShows(details, 1, "Paddock scooter", String.format(PhotoDetailsTest.LINK, "motogp", "paddock-scooter"));
	}

	/** Runs the frames that animate the pager's settling. */
	private void settle() {
		// computeScroll is called by hand each frame to step the pager's scroller, then the clock
		// moves 20 ms; 40 frames give 800 ms of settling.
		for (int frame = 0; frame < 40; frame++) {
			pager.computeScroll();
			AppLauncher.pump(20);
		}
	}
}
