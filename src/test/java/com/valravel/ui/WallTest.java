/*
 * Robolectric tests of the Wall tab of a profile, opened through ProfileTest.openProfile and tab
 * 1. openWall stores the inner ListView in the list field, so it must run before tap, awaitCount
 * and sentences, which all read that field. Position 0 is the list's header, so wall record i sits
 * at position i + 1. The tests check each record's sentence, which screen each record kind opens,
 * paging by pulling up at the end of the list, clearing of a reused row, the browser for an
 * external video, and the text on the comment screen.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valravel.R;
import com.valravel.dto.WallRecord;
import com.valravel.stub.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallTest extends AppTestBase {
	private ListView list;

	/** Opens ivan's profile on the Wall tab and waits for the first page. */
	private PullToRefreshListView openWall() throws Exception {
		Activity profile = ProfileTest.openProfile();
		((SherlockFragmentActivity) profile).getSupportActionBar().getTabAt(1).select();
		// Gives the tab switch time to attach the wall fragment before its view is looked up.
		AppLauncher.pump(300);
		PullToRefreshListView wall = (PullToRefreshListView) profile.findViewById(R.id.WallFragment_list);
		list = wall.getRefreshableView();
		awaitCount(12);
		return wall;
	}

	private void awaitCount(int count) {
		await(() -> list.getCount() == count);
	}

	/** Taps the row of wall record i (row 0 is the list's header) and returns what the app starts. */
	private Intent tap(int i) {
		// The row view is built from the adapter, since it may not be on screen; both the position
		// and the id passed are i + 1.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
		return AppLauncher.awaitStarted(10000);
	}

	static void awaitBitmap(ImageView image, int width) {
		// Waits until the image shows a bitmap of the given width, which means the picture has
		// loaded and been set.
		await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
	}

	private String sentences() {
		StringBuilder text = new StringBuilder();
		// Skips the first and the last position; with 12 rows that is positions 1 to 10, the ten
		// messages joined with '|' below.
		for (int i = 1; i < list.getCount() - 1; i++)
			text.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.WallRecord_message)).getText()).append('|');
		return text.toString();
	}

	@Test
	public void wallShowsRecordsPagesOnPullAndOpensThem() throws Exception {
		PullToRefreshListView wall = openWall();
		awaitBitmap((ImageView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.WallRecord_image), 100);
		assertEquals("ivan rated the video Mugello last lap battle|ivan rated a photo|"
				+ "ivan rated the article Norris takes first pole of the season|"
				+ "ivan commented on the article Verstappen wins a wet Monaco Grand Prix|ivan commented on a message|"
				+ "ivan commented on a video|ivan commented on a photo|ivan added a new message|ivan added a new video|"
				+ "ivan added a new photo|", sentences());

		assertEquals(VideoDetailsActivity.class.getName(), tap(0).getComponent().getClassName());
		assertEquals(PhotoDetailsActivity.class.getName(), tap(1).getComponent().getClassName());
		assertEquals(NewsDetailsActivity.class.getName(), tap(2).getComponent().getClassName());
		// Records 0 to 3 are a rated video, a rated photo, a rated article and a comment, so each
		// kind opens its own screen.
		assertEquals(CommentActivity.class.getName(), tap(3).getComponent().getClassName());

		// A user scrolls to the end of the list and pulls it up.
		for (int k = 0; k < 6 && list.getCount() == 12; k++) {
			long t = SystemClock.uptimeMillis();
			for (int y = 350; y >= 50; y -= 50)
				wall.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, y == 350 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
			wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
			AppLauncher.pump(1000);
		}
		// The next page brings four more records, 12 to 16 rows, and the sentences now end with
		// them.
		awaitCount(16);
		assertTrue(sentences().endsWith("new video|ivan added a new photo|ivan added a new photo|"
				+ "maria started following ivan|ivan started following maria|ivan joined|"));
	}

	@Test
	public void rowReusedForARecordOfNoKnownKindKeepsNothingOfTheEarlierOne() throws Exception {
		openWall();
		View row = list.getAdapter().getView(1, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.WallRecord_image);
		awaitBitmap(image, 100);
		((WallRecord) list.getItemAtPosition(2)).setUser_activity_type_id(0);
		list.getAdapter().getView(2, row, list);
		AppLauncher.pump(200);
		// Neither the message nor the image of the earlier record may be left on the reused row.
		assertEquals("", ((TextView) row.findViewById(R.id.WallRecord_message)).getText().toString());
		assertNull(image.getDrawable());
	}

	@Test
	public void externalVideoOpensTheBrowser() throws Exception {
		openWall();
		// No seeded wall record is about an external video: the rated video is pointed at the server's external one.
		((WallRecord) list.getItemAtPosition(1)).getVideo().setVideo_id(3);
		Intent browser = tap(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://video.example.org/watch/onboard-spa", browser.getDataString());
	}

	@Test
	public void commentShowsRecordAndTextOfEachKind() throws Exception {
		openWall();
		// Records 3 to 6 are comments on an article, a message, a video and a photo, as in the
		// sentence order, and each opens the comment screen with its own text.
		Activity comment = AppLauncher.start(tap(3));
		awaitText(comment, "Agreed, the last lap was unreal.");
		assertEquals("ivan commented on the article Verstappen wins a wet Monaco Grand Prix",
				((TextView) comment.findViewById(R.id.Comment_action)).getText().toString());
		awaitBitmap((ImageView) comment.findViewById(R.id.Comment_image), 100);
		awaitText(AppLauncher.start(tap(4)), "Save me a seat in the press room.");
		awaitText(AppLauncher.start(tap(5)), "That move into turn one!");
		awaitText(AppLauncher.start(tap(6)), "Great angle on the hairpin.");
	}

	private static void awaitText(Activity comment, String text) {
		await(() -> ((TextView) comment.findViewById(R.id.Comment_text)).getText().toString().equals(text));
	}
}
