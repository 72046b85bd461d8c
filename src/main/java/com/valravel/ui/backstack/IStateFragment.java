package com.valravel.ui.backstack;

import android.support.v4.app.Fragment;

/**
 * A fragment that keeps the state it saved when it was detached, so a BackStack can rebuild it.
 */
public interface IStateFragment {
	Fragment.SavedState getSavedState();
}
