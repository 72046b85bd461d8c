package com.valravel.ui.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valravel.R;
import com.valravel.ui.widget.IDialogedActivity;

/**
 * Wait and error dialogs, registered with the activity they are shown over. The error dialogs may
 * be asked for from any thread.
 */
public class DialogHelper {
	/**
	 * A wait dialog shows only if the work takes longer than this.
	 */
	private static final int LOADING_DELAY_MS = 500;
	private static Dialog errorDialog;

	/**
	 * A wait dialog that appears after a short delay unless it is dismissed first. Used on the UI
	 * thread.
	 */
	public static class DelayedDialog {
		private IDialogedActivity activity;
		private Handler handler = new Handler(Looper.getMainLooper());
		private Dialog dialog;
		private Runnable show = new Runnable() {
			@Override
			public void run() {
				if (!activity.getActivity().isFinishing()) {
					dialog = ProgressDialog.show(activity.getActivity(), null, null, true, false);
					activity.registerDialog(dialog);
				}
			}
		};

		private DelayedDialog(IDialogedActivity activity) {
			this.activity = activity;
			handler.postDelayed(show, LOADING_DELAY_MS);
		}

		public void dismiss() {
			handler.removeCallbacks(show);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				activity.unregisterDialog(dialog);
				dialog = null;
			}
		}
	}

	public static DelayedDialog showLoadingDialog(IDialogedActivity activity) {
		return new DelayedDialog(activity);
	}

	/**
	 * With single set, nothing is shown while another error dialog is still showing over the same
	 * activity, so many requests failing together give one message.
	 */
	public static void showError(final IDialogedActivity activity, final String message, final boolean single) {
		activity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.getActivity().isFinishing() || (single && errorDialog != null && errorDialog.isShowing()
						&& errorDialog.getOwnerActivity() == activity.getActivity())) {
					return;
				}
				final Dialog dialog = new AlertDialog.Builder(activity.getActivity()).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).create();
				dialog.setOwnerActivity(activity.getActivity());
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						activity.unregisterDialog(dialog);
						if (errorDialog == dialog) {
							errorDialog = null;
						}
					}
				});
				activity.registerDialog(dialog);
				errorDialog = dialog;
				dialog.show();
			}
		});
	}

	public static void showError(IDialogedActivity activity, String message) {
		showError(activity, message, false);
	}

	public static void showServerError(IDialogedActivity activity) {
		showError(activity, activity.getActivity().getString(R.string.serverNotAvailable));
	}
}
