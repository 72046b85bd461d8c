/*
 * Robolectric tests of the Videos tab and the video details screen. setUp opens Main on the Videos
 * tab and waits for the first page, so each test starts on a filled list. The list's position 0 is
 * the pull header, so row maps a list position to its visible child and open taps video index at
 * position index + 1 before starting the screen the app launches. prepare registers a 90-second
 * clip for the view's uri and hands a prepared MediaPlayer to the view's prepared listener itself,
 * after which the tests drive the timeline, play/pause, next/prev, screen-off, completion and
 * error events and check the controls.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTestBase {
	private MainActivity main;
	private PullToRefreshListView list;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		main = main();
		Screens.tab(main, "Videos");
		list = (PullToRefreshListView) main.findViewById(R.id.VideosFragment_listView);
		// rows is the plain ListView inside the pull-to-refresh wrapper; counts and clicks go to
		// it, while pulls and refresh state go to list.
		rows = list.getRefreshableView();
		await(() -> rows.getCount() == 12);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	private static String text(VideoDetailsActivity details, int id) {
		return text(details.getWindow().getDecorView(), id);
	}

	/** The row of the list position; the pull header is position 0. */
	private View row(int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted;
		// for example position 3 with position 1 first on screen is child 2. A row that is off
		// screen gives null.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private void search(String query, String firstTitle) {
		Screens.search(main, query);
		// Waits until the first video row shows the expected title, which means the search results
		// have loaded.
		await(() -> firstTitle.equals(text(row(1), R.id.Video_title)));
	}

	/** Taps the row of the video at the index and opens the screen the app starts. */
	private VideoDetailsActivity open(int index) throws Exception {
		// The + 1 skips the pull header; open(2) taps list position 3, the third video.
		rows.performItemClick(row(index + 1), index + 1, 0);
		return (VideoDetailsActivity) AppLauncher.start(AppLauncher.awaitStarted(5000));
	}

	/** The player reports the video loaded, as MediaPlayer does once it is prepared. */
	private static MediaPlayer prepare(VideoView video) throws Exception {
		String uri = shadowOf(video).getVideoURIString();
		// ShadowMediaPlayer needs media info for the data source before prepare; MediaInfo gives a
		// 90000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(90000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(uri);
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		return player;
	}

	private static int icon(VideoDetailsActivity details) {
		ImageView button = (ImageView) details.findViewById(R.id.VideoDetails_play_pause);
		// The resource the play/pause drawable was created from tells which icon is shown.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listPagesOnPullAndOpensTappedVideo() throws Exception {
		// Waits for the first thumbnail to be 200 wide, that is, for its image to have loaded.
		await(() -> Screens.width(row(1).findViewById(R.id.Video_image)) == 200);
		View row = row(1);
		assertEquals("Monaco Grand Prix highlights", text(row, R.id.Video_title));
		assertEquals("Monaco Grand Prix highlights.", text(row, R.id.Video_desc));
		assertEquals("4:12", text(row, R.id.Video_duration));
		Screens.pull(list);
		// A pull loads the next page, which brings the count from 12 to 15.
		await(() -> rows.getCount() == 15);
		assertEquals("Onboard lap of Spa", text(open(2), R.id.VideoDetails_title));
	}

	@Test
	public void failedPullEndsTheRefreshAndTheNextPullLoadsThatPage() throws Exception {
		server.stop();
		Screens.pull(list);
		await(() -> !list.isRefreshing());
		// A new server is started on the same port and kept in the field, so later code sees the
		// running server.
		server = StubServer.start(StubServer.DEFAULT_PORT);
		Screens.pull(list);
		await(() -> rows.getCount() == 15);
	}

	@Test
	public void searchFiltersAndEmptyResultShowsEmptyView() {
		search("rain", "Assen in the rain");
		assertEquals(3, rows.getCount());
		assertEquals("Results for rain", main.getSupportActionBar().getTitle());
		Screens.search(main, "snowmobile");
		// The empty view is a sibling of the list, found through the list's parent; on an empty
		// result it is shown and the list is hidden.
		View empty = ((View) list.getParent()).findViewById(R.id.empty_view);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void detailsPlayTheVideoAndStepThroughTheList() throws Exception {
		VideoDetailsActivity details = open(1);
		VideoView video = (VideoView) details.findViewById(R.id.VideoDetails_surface);
		View loading = details.findViewById(R.id.VideoDetails_progress);
		SeekBar timeline = (SeekBar) details.findViewById(R.id.VideoDetails_timeline);
		// open(1) opened the second video, so its uri must be the mlocation of item 1 of page 1.
		assertEquals(MotorsportApplication.get().getVideoService().browse("all", "en", 1, null).getItems().get(1)
				.getMlocation(), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// The loading indicator stays until the player reports prepared.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals("Silverstone start from the grid", text(details, R.id.VideoDetails_title));
		assertEquals("maria", text(details, R.id.VideoDetails_author));
		assertTrue(text(details, R.id.VideoDetails_date).contains("2024"));
		assertEquals("<p>Silverstone start from the grid.</p>",
				shadowOf((WebView) details.findViewById(R.id.VideoDetails_desc)).getLastLoadDataWithBaseURL().data);
		prepare(video);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(90000, timeline.getMax());
		AppLauncher.pump(200);
		// Touching the middle of the timeline seeks to about half of 90000 ms, near 45000, so the
		// position must be past 30000 and equal to the bar's progress; the pumps let the seek and
		// the bar update run.
		Screens.touch(timeline, timeline.getWidth() / 2);
		AppLauncher.pump(200);
		assertTrue(video.getCurrentPosition() > 30000 && video.getCurrentPosition() == timeline.getProgress());
		details.findViewById(R.id.VideoDetails_play_pause).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, icon(details));
		// next moves from video index 1 to 2, and two prevs go back to index 0, where prev is
		// hidden.
		details.findViewById(R.id.VideoDetails_next).performClick();
		assertEquals("Onboard lap of Spa", text(details, R.id.VideoDetails_title));
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/video-3.mp4") && video.isPlaying());
		assertEquals(View.VISIBLE, loading.getVisibility());
		details.findViewById(R.id.VideoDetails_prev).performClick();
		details.findViewById(R.id.VideoDetails_prev).performClick();
		assertEquals("Monaco Grand Prix highlights", text(details, R.id.VideoDetails_title));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.VideoDetails_prev).getVisibility());
	}

	@Test
	public void detailsLeftWhilePlayingStopFollowingThePlayer() throws Exception {
		rows.performItemClick(row(1), 1, 0);
		// The details screen is built with an ActivityController so that the test can pause, stop
		// and destroy it itself.
		ActivityController<VideoDetailsActivity> controller = Robolectric
				.buildActivity(VideoDetailsActivity.class, AppLauncher.awaitStarted(5000)).setup();
		VideoView video = (VideoView) controller.get().findViewById(R.id.VideoDetails_surface);
		SeekBar timeline = (SeekBar) controller.get().findViewById(R.id.VideoDetails_timeline);
		prepare(video);
		AppLauncher.pump(200);
		controller.pause().stop().destroy();
		// A seek after destroy must leave the timeline where it was, since the destroyed screen no
		// longer follows the player.
		video.seekTo(5000);
		AppLauncher.pump(300);
		assertEquals(0, timeline.getProgress());
	}

	@Test
	public void detailsOpenedSidewaysShowTheLandscapeLayout() throws Exception {
		// The landscape qualifier and a 90-degree rotation make the details open in landscape: the
		// info panel is gone and the video panel fills the height.
		RuntimeEnvironment.setQualifiers("+land");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		VideoDetailsActivity details = open(0);
		assertEquals(View.GONE, details.findViewById(R.id.VideoDetails_info).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
				details.findViewById(R.id.VideoDetails_videoPanel).getLayoutParams().height);
	}

	@Test
	public void detailsShareTheVideoAndOfferTheMainMenu() throws Exception {
		search("monza", "Monza from the stands");
		VideoDetailsActivity details = open(0);
		// The shared text is the video's page address with its language; next is hidden because
		// the search left only one video.
		assertEquals("http://www.share-site.example/formula-1/video/user-uploads/monza-from-the-stands?lang=en",
				Screens.shared(details).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.VideoDetails_next).getVisibility());
		// With nobody logged in, Log out is hidden and Profile leads to the login screen.
		assertFalse(item(menu(details), "Log out").isVisible());
		assertEquals(AboutActivity.class.getName(), tap(details, "About").getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tap(details, "Profile").getComponent().getClassName());
	}

	@Test
	public void playerEventsDriveTheControls() throws Exception {
		VideoDetailsActivity details = open(0);
		VideoView video = (VideoView) details.findViewById(R.id.VideoDetails_surface);
		View panel = details.findViewById(R.id.VideoDetails_playback_panel);
		MediaPlayer player = prepare(video);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// After about three seconds of playing, the playback controls hide by themselves.
		AppLauncher.pump(3200);
		assertEquals("controls hide while playing", View.GONE, panel.getVisibility());
		// A screen-off broadcast pauses playback, and play/pause resumes it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppLauncher.pump(100);
		assertFalse(video.isPlaying());
		details.findViewById(R.id.VideoDetails_play_pause).performClick();
		assertTrue(video.isPlaying());
		// On completion playback stops, the controls show again, the timeline goes back to 0 and
		// the play icon is shown.
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(0, ((SeekBar) details.findViewById(R.id.VideoDetails_timeline)).getProgress());
		assertEquals(R.drawable.play, icon(details));
		details.findViewById(R.id.VideoDetails_next).performClick();
		// An error on the next video hides the loading indicator.
		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(View.GONE, details.findViewById(R.id.VideoDetails_progress).getVisibility());
	}
}
