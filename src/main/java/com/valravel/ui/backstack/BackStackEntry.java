package com.valravel.ui.backstack;

import android.support.v4.app.Fragment;

/**
 * A fragment shown earlier and the page (tab) it was shown on.
 */
public class BackStackEntry {
	private Fragment fragment;
	private int page;

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
