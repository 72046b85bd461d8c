/*
 * Robolectric tests of the launch screen: each test starts the app from its launcher intent, lets
 * the inherited stub server answer the version check, and checks where navigation goes next. With
 * saved credentials, Main opens no sooner than the splash time and the app logs in by itself. A
 * differing server version shows a dialog whose positive button opens the store page and whose
 * negative button goes on to Main. A stopped server still leads to Main, and a version answer held
 * back past the splash time leaves navigation to the dialog alone.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valravel.MotorsportApplication;
import com.valravel.stub.AppLauncher;
import com.valravel.ui.tools.PreferenceHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
	/**
	 * Resolves the launcher intent the way the system would, so the manifest's launcher entry is
	 * tested as well; the cast fails if another activity is the launcher.
	 */
	private static SplashActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return (SplashActivity) AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static AlertDialog awaitDialog(final AlertDialog previous) {
		// The lambda yields null until the latest dialog differs from previous. Null waits for any
		// dialog; passing the earlier dialog waits for a new one after a relaunch, because
		// ShadowAlertDialog keeps reporting the last dialog shown.
		return await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous ? ShadowAlertDialog.getLatestAlertDialog() : null);
	}

	@Test
	public void sameVersionOpensMainAfterSplashAndLogsInWithSavedLogin() throws Exception {
		new PreferenceHelper().saveUserName("ivan@example.com");
		new PreferenceHelper().savePassword("secret1");
		// Taken before launch, so the check below measures the whole delay from start to Main
		// against splashTime.
		long start = System.currentTimeMillis();
		SplashActivity splash = launch();
		assertFalse(splash.getSupportActionBar().isShowing());
		Intent next = AppLauncher.awaitStarted(15000);
		assertTrue(System.currentTimeMillis() - start >= SplashActivity.splashTime);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MotorsportApplication app = MotorsportApplication.get();
		// The login finishes after Main has opened, so the test waits for it before reading the
		// profile.
		await(() -> app.getCredentials().isLoggedIn());
		assertEquals("ivan", app.getProfileService().profile("en").getProfile().getLogin());
	}

	@Test
	public void otherVersionOffersUpdateOrLater() throws Exception {
		// The test relies on "2.0" differing from the app's own version, which is what brings up
		// the dialog.
		server.setAppVersion("2.0");
		SplashActivity splash = launch();
		AlertDialog dialog = awaitDialog(null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent store = AppLauncher.awaitStarted(5000);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.valravel", store.getDataString());
		assertTrue(splash.isFinishing());

		// A second launch in the same test shows a fresh dialog, which is used to check the
		// negative button.
		launch();
		AlertDialog later = awaitDialog(dialog);
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), AppLauncher.awaitStarted(5000).getComponent().getClassName());
	}

	@Test
	public void failedVersionCheckOpensMainAfterSplash() throws Exception {
		server.stop();
		launch();
		assertEquals(MainActivity.class.getName(), AppLauncher.awaitStarted(15000).getComponent().getClassName());
	}

	/** The other version is announced only once the splash time is over: the update dialog alone leads on. */
	@Test
	public void lateOtherVersionLeavesNavigationToTheDialog() throws Exception {
		server.setAppVersion("2.0");
		// The server's private store field is reached by reflection so that its monitor can be
		// held; while the monitor is held the server cannot answer.
		Field store = server.getClass().getDeclaredField("store");
		store.setAccessible(true);
		SplashActivity splash;
		synchronized (store.get(server)) { // the server answers once it is let go
			splash = launch();
			// Pumping 500 ms past splashTime makes sure the splash delay has run out before the
			// version answer is released.
			AppLauncher.pump(SplashActivity.splashTime + 500);
		}
		awaitDialog(null);
		AppLauncher.pump(500);
		// Even 500 ms after the dialog appears, no activity has been started and the splash stays
		// open, so only the dialog can move on.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
