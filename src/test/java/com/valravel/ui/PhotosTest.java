/*
 * Tests the Photos grid on the main screen: paging by pull, opening a tapped photo, following the
 * chosen series and search queries, the empty view, and recovery from a failed load once the
 * server is back.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends AppTestBase {
	private MainActivity main;
	private PullToRefreshGridView grid;
	private GridView cells;

	@Before
	public void setUp() throws Exception {
		main = main();
	}

	private void openPhotos() {
		Screens.tab(main, "Photos");
		grid = (PullToRefreshGridView) main.findViewById(R.id.PhotosFragment_gridView);
		cells = grid.getRefreshableView();
	}

	@Test
	public void gridPagesOnPullAndOpensTappedPhoto() throws Exception {
		openPhotos();
		// The first page has 10 cells, and the first thumbnail must reach 150 px before the pull.
		await(() -> cells.getCount() == 10 && Screens.width(cells.getChildAt(0)) == 150);
		assertEquals("All series", main.getSupportActionBar().getTitle());
		Screens.pull(grid);
		// A pull adds the next 10 and must end the refreshing state.
		await(() -> cells.getCount() == 20 && !grid.isRefreshing());
		cells.performItemClick(cells.getChildAt(4), 4, 0);
		Intent intent = AppLauncher.awaitStarted(5000);
		assertEquals("Monza tifosi", ((PhotoDetailsActivity) AppLauncher.start(intent)).getSupportActionBar().getTitle());
	}

	@Test
	public void gridShowsChosenSeriesAndSearchResultsOrEmptyView() {
		Screens.tab(main, "Series");
		// Series rows load in the background, so the click is retried until the row exists.
		await(() -> Screens.click(main.findViewById(R.id.AddSeries_series), "MotoGP"));
		openPhotos();
		await(() -> cells.getCount() == 5);
		assertEquals("MotoGP", main.getSupportActionBar().getTitle());
		Screens.search(main, "knee");
		await(() -> cells.getCount() == 1);
		assertEquals("Results for knee", main.getSupportActionBar().getTitle());
		Screens.search(main, "monaco");
		// A query with no match leaves the grid empty and shows its empty view.
		await(() -> cells.getEmptyView() != null && cells.getEmptyView().isShown());
		assertEquals(0, cells.getCount());
	}

	@Test
	public void failedLoadHidesEmptyViewAndPullLoadsAgain() throws Exception {
		// With the server stopped, the grid's first load fails.
		server.stop();
		openPhotos();
		Dialog error = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		assertEquals("The server is not available", shadowOf((AlertDialog) error).getMessage().toString());
		error.dismiss();
		// After the failed load the grid has no empty view, so nothing-found is not shown
		// alongside the error.
		assertEquals(null, cells.getEmptyView());
		// Restarting on the same port lets the pull reload the first page and bring the empty view
		// back.
		server = StubServer.start(StubServer.DEFAULT_PORT);
		Screens.pull(grid);
		await(() -> cells.getCount() == 10 && cells.getEmptyView() != null);
	}
}
