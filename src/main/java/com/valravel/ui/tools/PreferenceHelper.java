package com.valravel.ui.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valravel.MotorsportApplication;

/**
 * Keeps the last login that succeeded in the application's default preferences, so the next start
 * can log in with it.
 */
public class PreferenceHelper {
	private static final String USERNAME = "USERNAME";
	private static final String PASSWORD = "PASSWORD";

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(MotorsportApplication.get());
	}

	public void saveUserName(String username) {
		getPreferences().edit().putString(USERNAME, username).commit();
	}

	public void savePassword(String password) {
		getPreferences().edit().putString(PASSWORD, password).commit();
	}

	public void removeUsername() {
		getPreferences().edit().remove(USERNAME).commit();
	}

	public void removePassword() {
		getPreferences().edit().remove(PASSWORD).commit();
	}

	/**
	 * True when both the user name and the password are stored.
	 */
	public boolean credentialsSaved() {
		return getPreferences().contains(USERNAME) && getPreferences().contains(PASSWORD);
	}

	public String getUsername() {
		return getPreferences().getString(USERNAME, null);
	}

	public String getPassword() {
		return getPreferences().getString(PASSWORD, null);
	}
}
