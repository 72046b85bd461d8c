/*
 * Checks the main screen's four action bar tabs and the fragment each one shows. On each switch it
 * also checks the analytics view name and that Search shows everywhere but on Series. Back must
 * walk the tab history in reverse and then finish the activity. Two tests recreate the activity:
 * one keeps the history, the other checks that content wrapped in FragmentContentWrapper gets its
 * saved state back.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.valravel.R;
import com.valravel.stub.AppLauncher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {
	/**
	 * Indexed by tab position, so FRAGMENTS[tab] is the class that tab must show.
	 */
	private static final Class<?>[] FRAGMENTS = { SelectSeriesFragment.class, NewsFragment.class,
			GalleryPhotosFragment.class, VideosFragment.class };

	/**
	 * Selects through the action bar, then lets the looper run 100 ms so the fragment transaction
	 * lands before the content is read.
	 */
	private static Fragment select(MainActivity main, int tab) {
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		AppLauncher.pump(100);
		return content(main);
	}

	/** Presses Back and checks the tab and the kind of fragment it brings back. */
	private static Fragment back(MainActivity main, int tab) {
		main.onBackPressed();
		AppLauncher.pump(100);
		assertEquals(tab, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(FRAGMENTS[tab], content(main).getClass());
		return content(main);
	}

	@Test
	public void tabsShowTheirFragmentsAndBackWalksTheHistory() throws Exception {
		MainActivity main = main();
		ActionBar bar = main.getSupportActionBar();
		String[] names = { "Series", "News", "Photos", "Videos" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], bar.getTabAt(i).getText());
		// The screen opens on News, index 1, not on the first tab.
		assertEquals(1, bar.getSelectedNavigationIndex());
		Fragment[] shown = new Fragment[4];
		shown[1] = content(main);
		assertTrue(shown[1] instanceof NewsFragment);
		assertTrue(item(menu(main), "Search").isVisible());
		// The tracker list is read once and checked after each switch: its last entry must be the
		// new fragment's simple name.
		List<String> views = EasyTracker.getTracker().getViews();
		for (int tab : new int[] { 0, 2, 3 }) {
			shown[tab] = select(main, tab);
			assertEquals(FRAGMENTS[tab], shown[tab].getClass());
			assertEquals(FRAGMENTS[tab].getSimpleName(), views.get(views.size() - 1));
			// Search is visible on every tab except Series at index 0.
			assertEquals(tab != 0, item(menu(main), "Search").isVisible());
		}
		// Visits ran 1, 0, 2, 3, so Back returns 2, 0, 1; assertSame proves the same fragment
		// instances come back rather than new ones.
		for (int tab : new int[] { 2, 0, 1 })
			assertSame(shown[tab], back(main, tab));
		// With the history used up, one more Back finishes the activity.
		main.onBackPressed();
		AppLauncher.pump(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void historySurvivesRecreation() throws Exception {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		// History built here: News, then Videos, then Series.
		select(controller.get(), 3);
		select(controller.get(), 0);
		// Recreated twice, so the history must also survive being saved again after a restore.
		controller.recreate();
		AppLauncher.pump(200);
		MainActivity main = controller.recreate().get();
		AppLauncher.pump(200);
		// After both recreations the content is a News fragment, and Back still walks Videos then
		// News before finishing.
		assertTrue(content(main) instanceof NewsFragment);
		// the Series tab each recreation opens first is no step of the history
		for (int tab : new int[] { 3, 1 })
			back(main, tab);
		main.onBackPressed();
		AppLauncher.pump(100);
		assertTrue(main.isFinishing());
	}

	/** Content that keeps a count of its saves in the saved state. */
	public static class Saves implements IFragmentContent {
		/**
		 * Read from the restored bundle and saved back plus one, so it counts the saves this
		 * content went through.
		 */
		int saves;

		public void setContext(Context context) {}
		public int getLayoutResId() { return R.layout.gallery_image; }
		public void initControls(LayoutInflater inflater) {}
		public void bindControls(View v) {}
		public void onCreate(Bundle savedInstanceState) {
			if (savedInstanceState != null)
				saves = savedInstanceState.getInt("saves");
		}
		public void onDestroy() {}
		public void onLowMemory() {}
		/**
		 * Writes one more than was restored; after a single recreation the new instance reads 1.
		 */
		public void onSaveInstanceState(Bundle outState) { outState.putInt("saves", saves + 1); }
		public void onStart() {}
		public void onStop() {}
	}

	@Test
	public void wrappedContentSurvivesRecreation() throws Exception {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		// Added by tag only, with no container, so it can be found again by tag after recreation.
		controller.get().getSupportFragmentManager().beginTransaction().add(new FragmentContentWrapper(new Saves()), "wrapped").commit();
		AppLauncher.pump(100);
		MainActivity main = controller.recreate().get();
		AppLauncher.pump(100);
		FragmentContentWrapper wrapper = (FragmentContentWrapper) main.getSupportFragmentManager().findFragmentByTag("wrapped");
		// One save happens in recreate, so 1 here proves the wrapper passed onSaveInstanceState
		// out and the saved bundle back in to its content.
		assertEquals(1, ((Saves) wrapper.content).saves);
	}
}
