package com.valravel.ui.widget;

import android.app.Activity;
import android.app.Dialog;

/**
 * An activity that keeps the dialogs shown over it and dismisses them when it is destroyed.
 */
public interface IDialogedActivity {
	Activity getActivity();

	void registerDialog(Dialog dialog);

	void unregisterDialog(Dialog dialog);
}
