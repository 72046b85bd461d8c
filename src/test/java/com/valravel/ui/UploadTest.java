/*
 * End-to-end tests of the photo upload flow, run against a StubServer that is started before each
 * test and stopped after it. A photo enters the flow through the "Upload photo" menu dialog,
 * either from the camera, where the test writes PNG to the requested output file itself, or from a
 * gallery pick served by a fake content provider. answer starts the screen the upload form asked a
 * result of, and reply hands that screen's result back, so the validation toasts, series and album
 * pickers and login can be driven one after another. Results are checked through the app's photo
 * and profile services.
 */
package com.valravel.ui;

import static com.valravel.stub.AppLauncher.await;
import static com.valravel.stub.AppLauncher.awaitStarted;
import static com.valravel.stub.AppLauncher.start;
import static com.valravel.ui.AlbumsTest.find;
import static com.valravel.ui.AlbumsTest.list;
import static com.valravel.ui.AlbumsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.EditText;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Photo;
import com.valravel.dto.WallRecord;
import com.valravel.service.IProfileService;
import com.valravel.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/** A PNG of one pixel. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
	private StubServer server;

	@Before
	public void setUp() {
		// Stopping the server in tearDown frees the default port so that the next test can start
		// its own server on it.
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Logged out: camera photo, each missing field named, series picked, login before the album
	 * picker, upload; the photo is then in the album and on the wall.
	 */
	@Test
	public void upload() throws Exception {
		Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		IntentForResult camera = chooseFrom(main, R.id.Upload_take);
		// EXTRA_OUTPUT names the file the camera is asked to fill; the test writes the image there
		// and replies RESULT_OK with no data, which is what makes the app start the upload screen.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), PNG);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Activity upload = start(awaitStarted(5000));

		// Validation reports one missing field at a time in the order Title, Series, Album; each
		// click below fills one field and checks the next toast.
		upload.findViewById(R.id.Upload_okButton).performClick();
		assertEquals("Please fill in Title", ShadowToast.getTextOfLatestToast());
		((EditText) upload.findViewById(R.id.Upload_title)).setText("Le Mans start");
		upload.findViewById(R.id.Upload_okButton).performClick();
		assertEquals("Please fill in Series", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.Upload_seriesLabel).performClick();
		Activity series = answer(upload);
		AbsListView seriesList = series.findViewById(R.id.AddSeries_series);
		// The ten rows include letter headers, so the first series sits at position 1 and is
		// expected to be DTM.
		await(() -> seriesList.getCount() == 10, 10000);
		seriesList.performItemClick(null, 1, 0); // row 0 is the letter D
		reply(upload, series);
		assertEquals("DTM", text(upload.getWindow().getDecorView(), R.id.Upload_series));
		upload.findViewById(R.id.Upload_okButton).performClick();
		assertEquals("Please fill in Album", ShadowToast.getTextOfLatestToast());

		upload.findViewById(R.id.Upload_album).performClick();
		// Because the user is logged out, tapping Album first asks for a login result, before any
		// album picker.
		Activity login = answer(upload);
		((EditText) login.findViewById(R.id.Login_email)).setText("ivan@example.com");
		((EditText) login.findViewById(R.id.Login_password)).setText("secret1");
		login.findViewById(R.id.Login_login).performClick();
		await(() -> login.isFinishing(), 10000);
		// reply takes the login request off the queue, so the answer that follows finds the album
		// picker the upload screen asked for next.
		reply(upload, login);
		Activity albums = answer(upload);
		AbsListView albumList = list(albums, R.id.Albums_listView);
		await(() -> albumList.getCount() == 3 + 2, 10000);
		// Position 2 is the album the test expects to be shown as "Rally trips".
		albumList.performItemClick(null, 2, 0);
		reply(upload, albums);
		assertEquals("Rally trips", text(upload.getWindow().getDecorView(), R.id.Upload_album));

		upload.findViewById(R.id.Upload_okButton).performClick();
		await(() -> upload.isFinishing(), 10000);
		assertEquals("The photo was uploaded", ShadowToast.getTextOfLatestToast());
		// The camera file is deleted after a successful upload; a gallery file is kept, as the
		// second test shows.
		assertFalse(photo.exists());
		assertEquals("Le Mans start", newestPhoto(2).getTitle());
		// Page 1 of the wall of user 1 is read, and its first item is taken to be the record of
		// the new upload.
		WallRecord record = MotorsportApplication.get().getProfileService().wall(1).getItems().get(0);
		// The record's kind is stored as an id, so it is compared with the ordinal of NEW_PHOTO.
		assertEquals(IProfileService.Action.NEW_PHOTO.ordinal(), (int) record.getUser_activity_type_id());
		assertEquals("Le Mans start", record.getPhoto().getTitle());
	}

	/**
	 * From an album: a gallery pick with the album set; a refused upload shows the failure and
	 * keeps the form and the file, and a retry goes through.
	 */
	@Test
	public void galleryPickAndRefusedUpload() throws Exception {
		// Logs in through the service so that no login screen comes between the steps.
		MotorsportApplication.get().getAuthService().login("ivan@example.com", "secret1", "en");
		Activity albums = start(new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class)
				.putExtra(AlbumsActivity.RETURN_ALBUM, false));
		AbsListView albumList = list(albums, R.id.Albums_listView);
		await(() -> albumList.getCount() == 3 + 2, 10000);
		albumList.performItemClick(null, 1, 0);
		Activity photos = start(awaitStarted(5000));
		IntentForResult gallery = chooseFrom(photos, R.id.Upload_choose);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = File.createTempFile("gallery", ".png");
		// Appending "7" to the pick intent's content uri makes a row uri; galleryRow then answers
		// it with the temp file's path under the columns the app asks for.
		Uri uri = Uri.withAppendedPath(gallery.intent.getData(), "7");
		galleryRow(uri, columns -> columns, picked.getPath());
		shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Activity upload = start(awaitStarted(5000));
		// The album is already filled in because the upload was started from that album's photos.
		assertEquals("Monza weekend", text(upload.getWindow().getDecorView(), R.id.Upload_album));
		((EditText) upload.findViewById(R.id.Upload_title)).setText("Parabolica");
		// The series screen is bypassed: the click queues a request for a result, and the first
		// series from the service is delivered straight back to it.
		Intent seriesResult = new Intent().putExtra(SeriesActivity.EXTRA_SERIES,
				MotorsportApplication.get().getSeriesService().browse("en").getItems().get(0));
		upload.findViewById(R.id.Upload_series).performClick();
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, seriesResult);

		// createTempFile leaves the file empty, so this first attempt is refused; the form stays
		// open and the file is kept for the retry.
		upload.findViewById(R.id.Upload_okButton).performClick(); // the picked file is still empty
		await(() -> "The upload failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
		assertFalse(upload.isFinishing());
		assertTrue(picked.exists());
		Files.write(picked.toPath(), PNG);
		upload.findViewById(R.id.Upload_okButton).performClick();
		await(() -> upload.isFinishing(), 10000);
		assertEquals("Parabolica", newestPhoto(1).getTitle());
		// Unlike the camera file, the picked gallery file survives a successful upload.
		assertTrue("the gallery keeps its photo", picked.exists());
	}

	/** A gallery whose rows name no file: the picked image is uploaded from a copy. */
	@Test
	public void galleryPickWithoutFilePathOpensTheUploadOfACopy() throws Exception {
		Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		IntentForResult gallery = chooseFrom(main, R.id.Upload_choose);
		Uri uri = Uri.withAppendedPath(gallery.intent.getData(), "8");
		// The provider shows only DISPLAY_NAME and no file path, so the app has to read the bytes
		// through the content resolver, which registerInputStream serves.
		galleryRow(uri, columns -> new String[] { MediaStore.Images.Media.DISPLAY_NAME }, "8.png");
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The FILENAME extra names the copy the app made; its bytes must match PNG exactly.
		String filename = awaitStarted(5000).getStringExtra("FILENAME");
		assertArrayEquals(PNG, Files.readAllBytes(new File(filename).toPath()));
	}

	/** Registers the gallery's provider: one row for the uri, with the columns it chooses. */
	private static void galleryRow(Uri uri, UnaryOperator<String[]> shown, String value) {
		// Registers a provider for the uri's authority. query builds a one-row cursor whose
		// columns are chosen by shown from those the app requested, and returns null for any other
		// uri. The row holds one value, so shown must give exactly one column, or
		// MatrixCursor.addRow rejects the row.
		ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
			public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(shown.apply(columns));
				cursor.addRow(new Object[] { value });
				return u.equals(uri) ? cursor : null;
			}
			// The remaining provider methods do nothing; the tests only query.
			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues values) { return null; }
			public int delete(Uri u, String where, String[] args) { return 0; }
			public int update(Uri u, ContentValues values, String where, String[] args) { return 0; }
		});
	}

	/** Opens the upload dialog from the activity's menu item and clicks Take or Choose. */
	private static IntentForResult chooseFrom(Activity activity, int choice) {
		find(activity.getWindow().getDecorView(), "Upload photo").performClick();
		// The dialog fragment is added after the click, so it is awaited by its "uploadPhoto" tag.
		DialogFragment dialog = await(() -> (DialogFragment) ((FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag("uploadPhoto"), 5000);
		dialog.getDialog().findViewById(choice).performClick();
		// getNext takes the Take or Choose request off the queue and returns it, so the caller can
		// answer it with receiveResult.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Starts the screen that the activity asked a result of. */
	private static Activity answer(Activity activity) throws Exception {
		// peek leaves the request queued, so that reply can take the same request later and answer
		// it.
		return start(shadowOf(activity).peekNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the activity that asked for it. */
	private static void reply(Activity activity, Activity finished) {
		// Takes the pending request and answers it with the finished screen's result code and
		// intent, as the system would on finish.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static Photo newestPhoto(int albumId) {
		// Reads page 1 of the "user-uploads" photos of user 1 in the given album; the test relies
		// on the first item being the latest upload.
		List<Photo> photos = MotorsportApplication.get().getPhotoService().userPhotos(1, "user-uploads", albumId, 1, "en").getItems();
		return photos.get(0);
	}
}
