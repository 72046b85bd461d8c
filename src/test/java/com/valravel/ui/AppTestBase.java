package com.valravel.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.valravel.R;
import com.valravel.stub.AppLauncher;
import com.valravel.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Shared setup of the screen tests: a fresh stand-in server, the main screen, the options menu. */
abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** MainActivity, started as the splash starts it. */
	static MainActivity main() throws Exception {
		return (MainActivity) AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.Main_content);
	}

	/** The options menu, built as the window builds it from the activity and its fragments. */
	static MenuBuilder menu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static MenuItem item(MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + title);
	}

	/** Taps the menu item, then returns the intent of the screen it starts. */
	static Intent tap(Activity activity, String title) {
		MenuBuilder menu = menu(activity);
		menu.performItemAction(item(menu, title), 0);
		return AppLauncher.awaitStarted(5000);
	}

	static <T> T await(Callable<T> probe) {
		return AppLauncher.await(probe, 20000);
	}
}
