package com.valravel.ui.backstack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * History of at most maxSize entries; pushing onto a full stack drops the oldest entry. The saved
 * state keeps each entry's page, fragment class and fragment state, and loadState rebuilds new
 * fragments from them.
 */
public class BackStack {
	private static final String PAGE = "PAGE";
	private static final String FRAGMENT_CLASS = "FRAGMENT_CLASS";
	private static final String FRAGMENT_STATE = "FRAGMENT_STATE";

	private int maxSize;
	private LinkedList<BackStackEntry> entries = new LinkedList<BackStackEntry>();

	public BackStack(int maxSize) {
		this.maxSize = maxSize;
	}

	public void push(BackStackEntry entry) {
		if (entries.size() >= maxSize) {
			entries.removeFirst();
		}
		entries.addLast(entry);
	}

	/**
	 * Returns the newest entry, or null when the stack is empty.
	 */
	public BackStackEntry pop() {
		return entries.pollLast();
	}

	public int size() {
		return entries.size();
	}

	public void saveState(Bundle outState, String key, FragmentManager fragmentManager) {
		ArrayList<Bundle> states = new ArrayList<Bundle>();
		for (BackStackEntry eachEntry : entries) {
			Bundle state = new Bundle();
			state.putInt(PAGE, eachEntry.getPage());
			state.putString(FRAGMENT_CLASS, eachEntry.getFragment().getClass().getName());
			state.putParcelable(FRAGMENT_STATE, getFragmentState(eachEntry.getFragment(), fragmentManager));
			states.add(state);
		}
		outState.putParcelableArrayList(key, states);
	}

	/**
	 * The state the fragment kept itself when it was detached; a fragment still in the manager
	 * has its state taken from there instead.
	 */
	private Fragment.SavedState getFragmentState(Fragment fragment, FragmentManager fragmentManager) {
		Fragment.SavedState state = null;
		if (fragment instanceof IStateFragment) {
			state = ((IStateFragment) fragment).getSavedState();
		}
		if (state == null && fragment.isAdded()) {
			state = fragmentManager.saveFragmentInstanceState(fragment);
		}
		return state;
	}

	/**
	 * Replaces the entries with new fragments built from the saved ones. Each fragment class needs
	 * a public no-argument constructor.
	 */
	public void loadState(Bundle savedState, String key, FragmentManager fragmentManager)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		entries.clear();
		ArrayList<Bundle> states = savedState.getParcelableArrayList(key);
		for (Bundle eachState : states) {
			eachState.setClassLoader(Fragment.class.getClassLoader());
			Fragment fragment = (Fragment) Class.forName(eachState.getString(FRAGMENT_CLASS)).newInstance();
			Fragment.SavedState fragmentState = eachState.getParcelable(FRAGMENT_STATE);
			if (fragmentState != null) {
				fragment.setInitialSavedState(fragmentState);
			}
			BackStackEntry entry = new BackStackEntry();
			entry.setPage(eachState.getInt(PAGE));
			entry.setFragment(fragment);
			push(entry);
		}
	}
}
