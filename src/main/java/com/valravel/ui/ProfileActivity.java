/*
 * Shows a profile screen with two action bar tabs. Each tab carries a fragment class in its tag,
 * and that class is instantiated and swapped into the content area when the tab is selected. The
 * credentials seen at start are kept and saved across recreation, and onStart closes the screen if
 * the application's current credentials differ from them. The options menu offers photo upload,
 * and its result is passed to MainMenuHelper.
 */
package com.valravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.EasyTracker;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.ui.tools.MainMenuHelper;

public class ProfileActivity extends MotorsportActivity implements
		ActionBar.TabListener {
	
	private static final String LAST_CREDENTIALS = "LAST_CREDENTIALS";
	private MotorsportApplication.ICredentials lastCredentials;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(lastCredentials!=null)
		outState.putSerializable(LAST_CREDENTIALS, lastCredentials);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		getSupportActionBar().setTitle(R.string.Profile);
		if (savedInstanceState != null) {
			lastCredentials = (MotorsportApplication.ICredentials) savedInstanceState.getSerializable(LAST_CREDENTIALS);
		}
		addTabs();
		mIsNeedToDestroyAfterLogout = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start lastCredentials is null, so the current credentials are simply
		// recorded. Later starts compare them with equals.
		if (lastCredentials != null
				&& !lastCredentials
						.equals(MotorsportApplication.get().getCredentials()))
			finish(); // finish activity if the credentials have changed

		else
			lastCredentials = MotorsportApplication.get().getCredentials();

	}

	private void addTabs() {
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		addTab(R.string.Profile_general, ProfileFragment.class);
		addTab(R.string.Profile_wall, WallFragment.class);
	}

	/**
	 * The tag holds the class, not an instance, so each selection builds a new fragment.
	 */
	private void addTab(int tabTextResId, Class fragmentClass) {
		ActionBar.Tab tab = getSupportActionBar().newTab()
				.setText(tabTextResId)
				.setTabListener(this);
		tab.setTag(fragmentClass);
		getSupportActionBar().addTab(tab);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Each selection replaces the content with a fresh fragment and reports the fragment's class
	 * name to the tracker. If instantiation throws, the exception is dropped and the content stays
	 * as it was.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Class fragmentClass = (Class) tab.getTag();
		try {
			Fragment fragment = (Fragment) fragmentClass.newInstance();
			EasyTracker.getTracker().trackView(fragmentClass.getSimpleName());
			setContentFragment(fragment);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private void setContentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.Profile_content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenuHelper.createUploadPhotoMenuItem(menu, this, null);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainMenuHelper.handleUploadPhotoResult(this, requestCode, resultCode, data);
	}

}
