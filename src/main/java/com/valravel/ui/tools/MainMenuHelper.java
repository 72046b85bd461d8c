/*
 * Builds and drives the action-bar options menu: profile, login, logout and about items, plus a
 * static upload-photo item for album screens. createOptionsMenu must run before
 * prepareOptionsMenu, because the latter toggles the login and logout items it stored, so that
 * only one of them shows for the current login state. Tapping profile while logged out starts the
 * login screen with LOGIN_REQUEST_ID and an action id. handleOnActivityResult reads that action id
 * back and, for the profile action, opens the profile; any other result is forwarded to the
 * upload-photo dialog fragment, which is found by its tag.
 */
package com.valravel.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.ui.AboutActivity;
import com.valravel.ui.LoginActivity;
import com.valravel.ui.LoginActivity.ActionData;
import com.valravel.ui.MotorsportActivity;
import com.valravel.ui.PhotoUploadDialogFragment;
import com.valravel.ui.ProfileActivity;
import com.valravel.ui.widget.IDialogedActivity;

/**
 * One instance per hosting activity; it keeps the login and logout items between menu creation and
 * preparation.
 */
public class MainMenuHelper {
	private static final String UPLOAD_FRAGMENT_TAG = "uploadPhoto";
	private MenuItem loginItem;
	private MenuItem logoutItem;
	private IDialogedActivity activity;
	
	/**
	 * The request code and the two action ids live in different spaces, so LOGIN_REQUEST_ID and
	 * PROFILE_ACTION_ID may share the value 1.
	 */
	private static final int LOGIN_REQUEST_ID = 1;
	private static final int PROFILE_ACTION_ID = 1;
	private static final int LOGIN_ACTION_ID = 2;

	public MainMenuHelper(IDialogedActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Static, so album screens can add this item without a MainMenuHelper; the item is always
	 * shown in the action bar.
	 */
	public static MenuItem createUploadPhotoMenuItem(Menu menu, final MotorsportActivity activity, final Album album) {
		MenuItem uploadPhotoMenuItem = menu.add(R.string.Main_uploadPhoto);
		uploadPhotoMenuItem.setIcon(R.drawable.add_photo);
		uploadPhotoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		uploadPhotoMenuItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				navigateUploadPhoto(activity, album);
				// Returns false, so the click is not reported as handled.
				return false;
			}
		});
		return uploadPhotoMenuItem;
	}
	
	private static void navigateUploadPhoto(MotorsportActivity activity, Album album) {
		// The tag is what handleUploadPhotoResult later uses to find this dialog.
		PhotoUploadDialogFragment.createForAlbum(album).show(activity.getSupportFragmentManager(), UPLOAD_FRAGMENT_TAG);
	}

	public static void handleUploadPhotoResult(MotorsportActivity activity, int requestCode, int resultCode, Intent data) {
		// When no upload dialog is showing, the result is dropped.
		Fragment uploadFragment = activity.getSupportFragmentManager().findFragmentByTag(UPLOAD_FRAGMENT_TAG);
		if (uploadFragment != null) {
			uploadFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private static void navigateProfile(Activity activity) {
		IntentHelper.startActivity(activity, ProfileActivity.class);
	}
	
	public void createOptionsMenu(Menu menu) {
		MenuItem profileMenuItem = menu.add(R.string.profile);
		profileMenuItem.setIcon(R.drawable.profile);
		profileMenuItem.setTitle(R.string.profile);
		profileMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		profileMenuItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The login state is checked at click time, so the item works the same before and
				// after logging in.
				if (!MotorsportApplication.get().getCredentials().isLoggedIn()) {
					LoginActivity.startLoginAndReturn(activity.getActivity(), LOGIN_REQUEST_ID, new ActionData(PROFILE_ACTION_ID));
				} else {
					navigateProfile(activity.getActivity());
				}
				return true;
			}
		});

		this.loginItem = menu.add(R.string.Login_login);
		this.loginItem.setIcon(R.drawable.log_in);
		this.loginItem.setTitle(R.string.Login_login);
		this.loginItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		this.loginItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// LOGIN_ACTION_ID has no case in handleOnActivityResult, so a successful login
				// from this item only returns to the activity.
				LoginActivity.startLoginAndReturn(activity.getActivity(), LOGIN_REQUEST_ID, new ActionData(LOGIN_ACTION_ID));
				return true;
			}
		});
		
		this.logoutItem = menu.add(R.string.Login_logout);
		this.logoutItem.setIcon(R.drawable.log_out);
		this.logoutItem.setTitle(R.string.Login_logout);
		this.logoutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		this.logoutItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				logout();
				return true;
			}
		});
		
		MenuItem about = menu.add(R.string.Login_about);
		about.setIcon(R.drawable.about);
		about.setTitle(R.string.Login_about);
		about.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		about.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				IntentHelper.startActivity(activity.getActivity(), AboutActivity.class);
				return true;
			}
		});
	}

	/**
	 * Runs through ServiceHelper with a wait dialog. Only success broadcasts
	 * com.valravel.ACTION_LOGOUT; failures get no extra handling here.
	 */
	private void logout() {
		ServiceHelper.execute(activity, new ServiceHelper.IServiceExecutor() {
			@Override
			public void execute() {
				MotorsportApplication.get().getAuthService().logout();
			}
		}, new ServiceHelper.IExecuteCallback() {
			@Override
			public void onSuccess() {
				// Requires the IDialogedActivity object itself to be an Activity, since it is cast
				// directly.
				Activity baseActivity = (Activity) activity;
				if (baseActivity != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("com.valravel.ACTION_LOGOUT");
					baseActivity.sendBroadcast(newIntent);
				}
			}

			@Override
			public void onException(Exception e) {
				
			}
		});
	}

	public void prepareOptionsMenu(Menu menu) {
		// Read on each menu preparation, so the visible item follows the current credentials.
		this.loginItem.setVisible(!MotorsportApplication.get().getCredentials().isLoggedIn());
		this.logoutItem.setVisible(MotorsportApplication.get().getCredentials().isLoggedIn());
	}
	
	public static boolean handleOnActivityResult(Activity activity, int requestCode, int resultCode, Intent resultIntent) {
		// Only a successful login result is handled here; a cancelled login, like any other
		// request, falls through to the upload fragment, which assumes the activity is a
		// MotorsportActivity.
		if (requestCode == LOGIN_REQUEST_ID && resultCode == Activity.RESULT_OK) {
			ActionData actionData = LoginActivity.extractActionData(resultIntent);
			switch (actionData.getActionId()) {
				case PROFILE_ACTION_ID:
					navigateProfile(activity);
					break;
			}
		} else {
			handleUploadPhotoResult((MotorsportActivity)activity, requestCode, resultCode, resultIntent);
		}
		// Always reports the result as handled, whichever branch ran.
		return true;
	}
}
