package com.valravel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valravel.ui.widget.IDialogedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. Dismisses the dialogs registered with it when it is destroyed, and
 * finishes on the logout broadcast when mIsNeedToDestroyAfterLogout is set.
 */
public class MotorsportActivity extends SherlockFragmentActivity implements IDialogedActivity {
	private static final String ACTION_LOGOUT = "com.valravel.ACTION_LOGOUT";

	/**
	 * Set by screens that show the logged-in user's own data.
	 */
	protected boolean mIsNeedToDestroyAfterLogout;

	private List<Dialog> dialogs = new ArrayList<Dialog>();

	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mIsNeedToDestroyAfterLogout) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The broadcast comes from this app only, so the receiver is not exported.
		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(logoutReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		for (Dialog eachDialog : new ArrayList<Dialog>(dialogs)) {
			if (eachDialog.isShowing()) {
				eachDialog.dismiss();
			}
		}
		dialogs.clear();
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * A dialog registered twice is kept once.
	 */
	@Override
	public void registerDialog(Dialog dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	@Override
	public void unregisterDialog(Dialog dialog) {
		dialogs.remove(dialog);
	}
}
