/*
 * Tests that a BackStack of capacity 5 keeps only the newest entries, pops them newest first and
 * returns null once empty, and that MainActivity restored from an empty saved Bundle still shows
 * NewsFragment and finishes on back.
 */
package com.valravel.ui.backstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.ui.MainActivity;
import com.valravel.ui.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackStackTest {
	@Test
	public void fullStackDropsItsOldestEntry() {
		BackStack stack = new BackStack(5);
		for (int page = 0; page < 7; page++) {
			BackStackEntry entry = new BackStackEntry();
			entry.setPage(page);
			entry.setFragment(new Fragment());
			stack.push(entry);
		}
		assertEquals(5, stack.size());
		// Seven pushes, pages 0 to 6, drop pages 0 and 1, so the pops return 6 down to 2.
		for (int page = 6; page >= 2; page--)
			assertEquals(page, stack.pop().getPage());
		assertNull(stack.pop());
	}

	@Test
	public void savedStateWithoutHistoryStillOpensNews() {
		// An empty Bundle is passed as saved state, as after a recreation that saved no history.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
		AppLauncher.pump(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.Main_content) instanceof NewsFragment);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
