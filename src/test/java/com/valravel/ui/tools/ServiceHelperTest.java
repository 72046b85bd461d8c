/*
 * Checks the dialogs the app shows around a server call made from the login screen. While a held
 * reply is pending, a progress dialog shows; when the call fails, an alert shows the error
 * message. The message differs once nothing listens on the port any more. A loading dialog
 * dismissed before its delay never shows at all. Dialogs are found by polling Robolectric's latest
 * dialog through AppLauncher.await, which runs the main looper between tries.
 */
package com.valravel.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;
import com.valravel.ui.LoginActivity;
import com.valravel.ui.widget.IDialogedActivity;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

	/**
	 * Opens LoginActivity through AppLauncher and fills both fields, so a click on the login
	 * button sends a request.
	 */
	private static Activity loginScreen() throws Exception {
		Activity login = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.Login_email)).setText("ivan@example.com");
		((EditText) login.findViewById(R.id.Login_password)).setText("secret1");
		return login;
	}

	private static Dialog awaitDialog(final Class<? extends Dialog> type) {
		return AppLauncher.await(new Callable<Dialog>() {
			public Dialog call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Matching the exact class rather than a subclass keeps a ProgressDialog, which
				// extends AlertDialog, from passing as the error dialog. A dialog that is no
				// longer showing counts as absent, so await keeps pumping.
				return dialog != null && dialog.getClass() == type && dialog.isShowing() ? dialog : null;
			}
		}, 20000);
	}

	/** The message of the error dialog that shows, which is then closed. */
	private static String awaitError() {
		Dialog error = awaitDialog(AlertDialog.class);
		// Dismissing first means a later awaitDialog for an AlertDialog cannot match this one
		// again, since it requires isShowing.
		error.dismiss();
		return shadowOf((AlertDialog) error).getMessage().toString();
	}

	@Test
	public void slowCallShowsWaitDialogAndFailuresTheirMessage() throws Exception {
		// A server that answers with an error once the test lets it.
		final CountDownLatch answer = new CountDownLatch(1);
		// This server takes the port the app calls (StubServer's default), so the click below
		// reaches it.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
		failing.createContext("/", exchange -> {
			try {
				// Holding the reply until the latch opens keeps the call pending long enough for
				// the wait dialog to appear.
				answer.await();
			} catch (InterruptedException e) {
			}
			// A 500 status with -1 as the length, which means no body; the test expects the app to
			// report this as an unknown error.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		Activity login;
		try {
			login = loginScreen();
			login.findViewById(R.id.Login_login).performClick();
			Dialog wait = awaitDialog(ProgressDialog.class);
			answer.countDown();
			assertEquals("An unknown error occurred", awaitError());
			// Once the error dialog is up, the wait dialog must already be gone.
			assertFalse(wait.isShowing());
		} finally {
			failing.stop(0);
		}

		// No other server is started in this test, so after the stop nothing listens on the port.
		// The second click must give the "not available" message and leave the activity open.
		login.findViewById(R.id.Login_login).performClick();
		assertEquals("The server is not available", awaitError());
		assertFalse(login.isFinishing());
	}

	@Test
	public void waitDialogDismissedBeforeItsDelayNeverShows() throws Exception {
		Activity login = loginScreen();
		// Dismissed at once, before any looper time passes. Pumping a second afterwards shows that
		// no dialog was ever registered.
		DialogHelper.showLoadingDialog((IDialogedActivity) login).dismiss();
		AppLauncher.pump(1000);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
