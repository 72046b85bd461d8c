/*
 * Tests the Series tab: series listed under letter headers, and a letter index that jumps to a
 * letter and shows it large while pressed. Picking a series switches to News, sets the app's
 * series and filters the headlines to it. Picking the first row clears the choice.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Article;
import com.valravel.dto.BaseSeriesListItem;
import com.valravel.dto.EmbededSeries;
import com.valravel.stub.AppLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends AppTestBase {
	/**
	 * Selecting tab 0 creates the fragment; the probe returns null until the list exists and has
	 * rows.
	 */
	private static ListView seriesTab(MainActivity main) {
		main.getSupportActionBar().setSelectedNavigationItem(0);
		return await(() -> {
			ListView list = (ListView) main.findViewById(R.id.AddSeries_series);
			return list != null && list.getCount() > 0 ? list : null;
		});
	}

	/** Picks the row, then waits for the News tab to list the headlines. */
	private static ListView pick(MainActivity main, ListView series, int row) {
		// The click needs only position and id, so no row view is passed.
		series.performItemClick(null, row, row);
		// Picking switches to News at index 1 at once, before its headlines load.
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		return await(() -> {
			ListView list = (ListView) main.findViewById(R.id.HeadLineArticlesFragment_list);
			return list != null && list.getCount() > 0 ? list : null;
		});
	}

	private static void touch(View view, int action) {
		// Touches at (1, 1) in the view's own coordinates; down and up are sent separately so the
		// pressed state can be checked in between.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void seriesGroupedByLetterAndPickedForNews() throws Exception {
		MainActivity main = main();
		ListView series = seriesTab(main);
		assertEquals("Select series", main.getSupportActionBar().getTitle());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < series.getCount(); i++)
			rows.add(((BaseSeriesListItem) series.getItemAtPosition(i)).getTitle());
		// Each letter header comes before its series, and All series tops the list without a
		// header.
		assertEquals(Arrays.asList("All series", "D", "DTM", "F", "Formula 1", "M", "MotoGP", "N", "NASCAR Cup Series", "W",
				"World Rally Championship"), rows);

		// The index holds one child per letter from A, so 'W' - 'A' = 22 picks W.
		View letterW = ((ViewGroup) main.findViewById(R.id.AddSeries_abc)).getChildAt('W' - 'A');
		View big = main.findViewById(R.id.AddSeries_bigLetterContainer);
		touch(letterW, MotionEvent.ACTION_DOWN);
		AppLauncher.pump(100);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals("W", ((TextView) main.findViewById(R.id.AddSeries_bigLetter)).getText().toString());
		// Row 9 is the W header in the list above, so holding W selects it.
		assertEquals(9, series.getSelectedItemPosition());
		touch(letterW, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, big.getVisibility());

		// Row 6 is a series row; all 5 headlines then carry its alias as their first series.
		ListView headlines = pick(main, series, 6);
		assertEquals("motogp", MotorsportApplication.get().getSeries().getAlias());
		assertEquals("MotoGP", main.getSupportActionBar().getTitle());
		assertEquals(5, headlines.getCount());
		for (int i = 0; i < headlines.getCount(); i++)
			assertEquals("motogp", ((EmbededSeries) ((Article) headlines.getItemAtPosition(i)).getSeries().get(0)).getAlias());

		headlines = pick(main, seriesTab(main), 0);
		// Row 0 resets the app's series to null, and the headlines return to the 10 of the
		// unfiltered first page.
		assertNull(MotorsportApplication.get().getSeries());
		assertEquals("All series", main.getSupportActionBar().getTitle());
		assertEquals(10, headlines.getCount());
	}
}
