/*
 * Host stand-in: starts the app the way Android does, inside Robolectric, against the stand-in API
 * server (StubServer). Android (the device and its launcher) is the host program here; only the
 * host's part is written: the application comes from the manifest, the first activity is the
 * manifest's launcher, and every further screen is the one the app itself starts.
 * Each screen reached is printed and drawn to target/screens/NN-Name.png.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valravel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private static StubServer server;
	private static int screens;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(intent);
		while (!activity.getClass().getSimpleName().equals("MainActivity")) {
			show(activity);
			activity = start(awaitStarted(30000));
		}
		final View list = activity.findViewById(com.valravel.R.id.HeadLineArticlesFragment_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list != null && ((ListView) list).getCount() > 0;
			}
		}, 30000);
		show(activity);
	}

	/** Creates, starts and resumes the activity that the intent names, as Android would. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		pump(200);
		return activity;
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent awaitStarted(long timeoutMillis) {
		return await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}, timeoutMillis);
	}

	/**
	 * Runs the main looper and lets the app's worker threads go on, for a while: its clock moves on
	 * by at least the given time, however slow the machine is, and so does the wall clock.
	 */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(10);
		}
	}

	/** Pumps until the probe gives a value other than null and false; fails after the timeout. */
	public static <T> T await(Callable<T> probe, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			try {
				T value = probe.call();
				if (value != null && !Boolean.FALSE.equals(value)) return value;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			pump(50);
		}
	}

	/** Prints the screen and draws it into target/screens. */
	public static void show(Activity activity) throws Exception {
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		System.out.println("SCREEN " + name + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
