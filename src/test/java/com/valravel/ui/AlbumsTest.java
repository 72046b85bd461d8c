package com.valravel.ui;

import static com.valravel.stub.AppLauncher.await;
import static com.valravel.stub.AppLauncher.awaitStarted;
import static com.valravel.stub.AppLauncher.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the album screens under Robolectric against a StubServer, with a stub user logged in
 * before each test. One test goes from the profile to the album list and checks a row's title,
 * count and loaded image. It then adds an album, deletes it through the long-press menu, opens an
 * album and makes a photo its cover. The other test has the server refuse a blank name. Screens
 * fill in asynchronously, so checks poll through await with a time limit, and server state is read
 * back through the photo service.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		MotorsportApplication.get().getAuthService().login("ivan@example.com", "secret1", "en");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Profile, Albums: list, add (empty name refused), delete, open an album, make a photo its cover. */
	@Test
	public void albums() throws Exception {
		Activity profile = start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
		await(() -> profile.findViewById(R.id.ProfileFragment_albumsArea).performClick(), 10000);
		// awaitStarted gives the activity that the click started, which start then brings up.
		Activity albums = start(awaitStarted(5000));
		AbsListView list = list(albums, R.id.Albums_listView);
		// the list's own header and footer rows come around the albums
		View row = await(() -> list.getCount() == 3 + 2 ? list.getChildAt(1) : null, 10000);
		assertEquals("Monza weekend", text(row, R.id.Album_title));
		assertEquals("2 photos", text(row, R.id.Album_count));
		// The thumbnail counts as loaded once its drawable is a BitmapDrawable.
		await(() -> ((ImageView) row.findViewById(R.id.Album_image)).getDrawable() instanceof BitmapDrawable, 10000);

		// The empty name's toast is checked right away, without await.
		Dialog dialog = addAlbum(albums, "");
		assertEquals("Please fill in Album name", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.album)).setText("Le Mans");
		dialog.findViewById(R.id.album_create).performClick();
		// The new album is the fourth, at child index 4 after the header.
		await(() -> list.getCount() == 4 + 2 && "Le Mans".equals(text(list.getChildAt(4), R.id.Album_title)), 10000);

		// The first item of the long-press menu, at position 0, is taken as delete, and the count
		// checked below drops back to three albums.
		list.getChildAt(4).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		await(() -> list.getCount() == 3 + 2, 10000);
		// The server's own list confirms the delete, not only the screen.
		assertEquals("[Monza weekend, Rally trips, Next season]", titles());

		// Position 1 is the first album again, which opens its photos.
		list.performItemClick(row, 1, 0);
		SherlockFragmentActivity photos = (SherlockFragmentActivity) start(awaitStarted(5000));
		assertEquals("Monza weekend", photos.getSupportActionBar().getTitle());
		AbsListView grid = list(photos, R.id.PhotosFragment_gridView);
		// Two photos, matching the count shown on the album row.
		await(() -> grid.getChildCount() == 2, 10000);
		grid.getChildAt(1).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// The cover is expected to end with a path built from the id of the photo that was
		// long-pressed.
		String cover = "/photo-" + ((com.valravel.dto.Photo) grid.getItemAtPosition(1)).getPhoto_id() + ".png";
		// Polled because the cover change reaches the server asynchronously.
		await(() -> albumsOfIvan().get(0).getAlbum().endsWith(cover), 10000);
	}

	/** A name the server refuses keeps the dialog open with its message; Cancel adds nothing. */
	@Test
	public void refusedAlbumName() throws Exception {
		Activity albums = start(new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class));
		// Waits for the three albums plus the header and footer rows before acting.
		await(() -> list(albums, R.id.Albums_listView).getCount() == 3 + 2, 10000);
		Dialog dialog = addAlbum(albums, "   ");
		// A name of spaces gets past the empty check, so the refusal comes back from the server as
		// a toast.
		await(() -> "The album could not be created".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.album_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closed the dialog, and the server still holds three albums.
		assertEquals(3, albumsOfIvan().size());
	}

	private static Dialog addAlbum(Activity albums, String name) {
		// The add control is found by its text or content description anywhere in the window's
		// views.
		find(albums.getWindow().getDecorView(), "Add album").performClick();
		// The latest dialog is the one the add click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.album)).setText(name);
		dialog.findViewById(R.id.album_create).performClick();
		return dialog;
	}

	private static List<Album> albumsOfIvan() {
		// Reads the albums back from the server rather than from the screen.
		return MotorsportApplication.get().getPhotoService().albumsBrowse(1, 1).getAlbums();
	}

	private static String titles() {
		List<String> titles = new ArrayList<String>();
		for (Album each : albumsOfIvan())
			titles.add(each.getTitle());
		return titles.toString();
	}

	static AbsListView list(Activity activity, int id) {
		// The given id names a PullToRefreshBase wrapper, and the real list is its refreshable
		// view.
		return (AbsListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	/** The view showing the text (or described by it), e.g. an action bar item. */
	static View find(View view, String text) {
		// A view matches on its own text when it is a TextView, or on its content description for
		// any view. && binds tighter than ||.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
				|| text.equals(String.valueOf(view.getContentDescription())))
			return view;
		// Searches depth-first through the children in order and returns the first match. For a
		// view that is not a group the loop stops at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		// null when nothing in this subtree matches.
		return null;
	}
}
