/*
 * Checks the General tab of the profile screen after a login made directly through the app's auth
 * service. The tab shows the nick, picture, mood, name, email, type and five counters. Tapping
 * photos, albums and feedback must start the matching screens.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.stub.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

	/** Logs ivan in through the app's auth service and opens the profile as the menu does. */
	static Activity openProfile() throws Exception {
		// Called before the screen starts, so its first profile load runs with the session in
		// place.
		MotorsportApplication.get().getAuthService().login("ivan@example.com", "secret1", "en");
		return AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void generalTabShowsProfileAndOpensItsParts() throws Exception {
		Activity profile = openProfile();
		// The nick shows once the profile request answers; the picture is then checked at its full
		// 600 px width.
		await(() -> text(profile, R.id.ProfileFragment_nick).equals("ivan"));
		WallTest.awaitBitmap((ImageView) profile.findViewById(R.id.ProfileFragment_image), 600);
		assertEquals("Counting days to Monza", text(profile, R.id.ProfileFragment_mood));
		assertEquals("Ivan Petrov", text(profile, R.id.ProfileFragment_fullname));
		assertEquals("ivan@example.com", text(profile, R.id.ProfileFragment_email));
		assertEquals("Photographer", text(profile, R.id.ProfileFragment_type));
		// Joined so one assert covers followers, followings, albums, photos and videos in that
		// order.
		assertEquals("1/1/3/4/2", text(profile, R.id.ProfileFragment_followers) + "/" + text(profile, R.id.ProfileFragment_followings)
				+ "/" + text(profile, R.id.ProfileFragment_albums) + "/" + text(profile, R.id.ProfileFragment_photos)
				+ "/" + text(profile, R.id.ProfileFragment_videos));

		profile.findViewById(R.id.ProfileFragment_photosArea).performClick();
		// awaitStarted returns the next started intent, so each click is checked before the next
		// one is made.
		assertEquals(UserPhotosActivity.class.getName(), AppLauncher.awaitStarted(5000).getComponent().getClassName());
		profile.findViewById(R.id.ProfileFragment_albumsArea).performClick();
		Intent albums = AppLauncher.awaitStarted(5000);
		assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
		// The default of true fails the assert when the extra is missing, so RETURN_ALBUM must be
		// passed as false explicitly.
		assertFalse(albums.getBooleanExtra(AlbumsActivity.RETURN_ALBUM, true));
		profile.findViewById(R.id.ProfileFragment_feedback).performClick();
		Intent browser = AppLauncher.awaitStarted(5000);
		// Feedback opens an external browser through a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.raceportal.example/info/feedback/", browser.getDataString());
	}
}
