package com.valravel.ui.tools;

import android.content.pm.PackageManager;

import com.valravel.MotorsportApplication;

/**
 * Facts about the device and the installed application.
 */
public class DeviceHelper {
	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth() {
		return MotorsportApplication.get().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The versionName of the installed application.
	 */
	public static String getAppVersion() {
		MotorsportApplication app = MotorsportApplication.get();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
