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
	private long time;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		details = PhotoDetailsTest.open(1).get();
		pager = (ViewPager) details.findViewById(R.id.PhotoDetails_pager);
		time = SystemClock.uptimeMillis();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TouchImageView page(String tag) {
		TouchImageView image = (TouchImageView) pager.findViewWithTag(tag);
		AppLauncher.await(() -> Screens.width(image) == 600, 20000);
		return image;
	}

	private void touch(int action, float x) {
		time += 20;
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
		time += 60;
		tap(x);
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
		AppLauncher.pump(400);
		assertFalse(bar.isShowing());
		tap(160);
		AppLauncher.pump(400);
		assertTrue(bar.isShowing());
		doubleTap(160);
		assertFalse(bar.isShowing());
		assertTrue("zoom kept as the bar hides", image.canScrollHorizontally(-1) && image.canScrollHorizontally(1));
		doubleTap(160);
		assertFalse(image.canScrollHorizontally(-1) || image.canScrollHorizontally(1));
		assertFalse(bar.isShowing());
	}

	@Test
	public void zoomedPhotoDraggedPastItsEdgeTurnsThePage() {
		page("1");
		doubleTap(160);
		drag(300, -200);
		assertEquals("Rally car in the forest", details.getSupportActionBar().getTitle());
		touch(MotionEvent.ACTION_MOVE, 60);
		touch(MotionEvent.ACTION_MOVE, 20);
		touch(MotionEvent.ACTION_UP, 20);
		for (int frame = 0; frame < 40; frame++) {
			// the frames that animate the pager's settling
			pager.computeScroll();
			AppLauncher.pump(20);
		}
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		page("2");
		doubleTap(160);
		drag(100, 200);
		assertEquals("Paddock scooter", details.getSupportActionBar().getTitle());
	}
}
