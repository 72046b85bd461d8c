/*
 * Tests the photo details screen opened from the Photos grid. It shows a pager of full photos and
 * a strip of thumbnails that must stay on the same position. The action bar title and share link
 * follow the current photo. The shown position survives recreation. A restore after another photo
 * screen has rewritten the shared photos file must close the screen instead.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valravel.R;
import com.valravel.stub.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsTest extends AppTestBase {
	/**
	 * Filled by String.format with the series part and then the photo's part of the link.
	 */
	public static final String LINK = "http://www.share-site.example/%s/photo/main-gallery/%s?lang=en";

	/** Opens the Photos tab, taps the photo at the position and builds the screen the app starts. */
	public static ActivityController<PhotoDetailsActivity> open(int position) throws Exception {
		MainActivity main = main();
		Screens.tab(main, "Photos");
		GridView cells = ((PullToRefreshGridView) main.findViewById(R.id.PhotosFragment_gridView)).getRefreshableView();
		// The first page of the grid holds 10 photos; the tap waits for them.
		await(() -> cells.getCount() == 10);
		cells.performItemClick(cells.getChildAt(position), position, 0);
		Intent intent = AppLauncher.awaitStarted(5000);
		// Built through a controller rather than AppLauncher so the tests can save, recreate and
		// destroy the screen.
		ActivityController<PhotoDetailsActivity> controller = Robolectric.buildActivity(PhotoDetailsActivity.class, intent)
				.setup();
		AppLauncher.pump(200);
		return controller;
	}

	/**
	 * Checks the four places a position shows: pager page, strip selection, title and shared link.
	 */
	public static void assertShows(PhotoDetailsActivity details, int position, String title, String link) throws Exception {
		assertEquals(position, ((ViewPager) details.findViewById(R.id.PhotoDetails_pager)).getCurrentItem());
		assertEquals(position, ((Gallery) details.findViewById(R.id.PhotoDetails_gallery)).getSelectedItemPosition());
		assertEquals(title, details.getSupportActionBar().getTitle());
		assertEquals(link, Screens.shared(details).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pagerAndStripFollowEachOtherAndSurviveRecreate() throws Exception {
		ActivityController<PhotoDetailsActivity> controller = open(1);
		PhotoDetailsActivity details = controller.get();
		ViewPager pager = (ViewPager) details.findViewById(R.id.PhotoDetails_pager);
		Gallery strip = (Gallery) details.findViewById(R.id.PhotoDetails_gallery);
		// Both the 600 px photo on page "1" and the 150 px thumbnail must be loaded before scaling
		// and titles are checked.
		await(() -> Screens.width(pager.findViewWithTag("1")) == 600
				&& Screens.width(strip.getSelectedView().findViewById(R.id.PhotoDetails_galleryImage)) == 150);
		assertShows(details, 1, "Paddock scooter", String.format(LINK, "motogp", "paddock-scooter"));
		// the opened 600 x 400 photo is drawn fitted into the page
		float[] matrix = new float[9];
		((ImageView) pager.findViewWithTag("1")).getImageMatrix().getValues(matrix);
		// The x scale must equal page width over 600; on a 480 px page that is 0.8.
		assertEquals(pager.getWidth() / 600f, matrix[Matrix.MSCALE_X], 0.001f);
		// Moving only the pager must move the strip and retitle the screen.
		pager.setCurrentItem(2);
		assertShows(details, 2, "Rally car in the forest", String.format(LINK, "wrc", "rally-car-in-the-forest"));
		// Tapping a thumbnail must in turn move the pager.
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		assertShows(details, 0, "Press room", String.format(LINK, "formula-1", "press-room"));
		controller.recreate();
		details = controller.get();
		AppLauncher.pump(200);
		// After recreation the pager again holds the grid's 10 photos and still shows position 0.
		assertEquals(10, ((ViewPager) details.findViewById(R.id.PhotoDetails_pager)).getAdapter().getCount());
		assertShows(details, 0, "Press room", String.format(LINK, "formula-1", "press-room"));
	}

	@Test
	public void restoredWithItsPhotosFileTakenClosesTheScreen() throws Exception {
		ActivityController<PhotoDetailsActivity> first = open(1);
		Bundle state = new Bundle();
		// State is saved before the first screen is torn down, as the system does before dropping
		// an activity.
		first.saveInstanceState(state).pause().stop().destroy();
		// another photo opened meanwhile writes and reads the same file
		open(2);
		// Restored from its old intent and state while the file holds the second screen's data,
		// the first screen must finish.
		PhotoDetailsActivity restored = Robolectric.buildActivity(PhotoDetailsActivity.class, first.getIntent()).setup(state).get();
		assertTrue(restored.isFinishing());
	}
}
