/*
 * Drives the login screen against the server the base class starts. While the user is logged out,
 * the Profile menu item sends them to login. The form then reports each empty field and a wrong
 * password with a toast. A successful login hands its result back to the main screen, which starts
 * the profile. Log out from the main screen's menu closes the profile, clears the saved
 * credentials and ends the session on the server side.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.PreferenceHelper;
import com.valravel.ui.tools.StageAuthStrategyFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/**
	 * Clicks the login button and polls until the latest toast carries the text, since the check
	 * may answer from a background request.
	 */
	private static void clickAndAwaitToast(Activity login, String text) {
		login.findViewById(R.id.Login_login).performClick();
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileAsksLoginFirstAndLogoutClosesIt() throws Exception {
		MainActivity main = main();
		assertFalse(item(menu(main), "Log out").isVisible());
		// While logged out, Profile starts the login screen, so the returned intent is the login
		// one, kept to deliver its result below.
		Intent loginIntent = tap(main, "Profile");
		Activity login = AppLauncher.start(loginIntent);
		clickAndAwaitToast(login, "Please fill in E-mail");
		((EditText) login.findViewById(R.id.Login_email)).setText("ivan@example.com");
		clickAndAwaitToast(login, "Please fill in Password");
		EditText password = (EditText) login.findViewById(R.id.Login_password);
		password.setText("wrong");
		clickAndAwaitToast(login, "Wrong email or password");
		// A rejected password keeps the login screen open.
		assertFalse(login.isFinishing());
		password.setText("secret1");
		login.findViewById(R.id.Login_login).performClick();
		await(() -> login.isFinishing());
		// The runner does not pass results back by itself, so the login's result code and intent
		// are handed to main here; main reacts by starting the profile.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent profileIntent = AppLauncher.awaitStarted(5000);
		assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
		Activity profile = AppLauncher.start(profileIntent);
		assertFalse(item(menu(main), "Log in").isVisible());
		MenuBuilder menu = menu(main);
		assertTrue(item(menu, "Log out").isVisible());
		assertEquals("ivan@example.com", new PreferenceHelper().getUsername());

		// The session cookies are copied before logging out so they can be put back afterwards and
		// the profile requested with them directly.
		CookieStore cookies = ((StageAuthStrategyFactory) AuthStrategyFactory.get()).getCookieStore();
		List<Cookie> session = new ArrayList<Cookie>(cookies.getCookies());
		menu.performItemAction(item(menu, "Log out"), 0);
		await(() -> profile.isFinishing());
		assertFalse(main.isFinishing());
		assertFalse(new PreferenceHelper().credentialsSaved());
		// The old session cookie no longer opens the profile: the server ended the session.
		for (Cookie each : session)
			cookies.addCookie(each);
		assertFalse(MotorsportApplication.get().getProfileService().profile("en").getStatus());
	}
}
