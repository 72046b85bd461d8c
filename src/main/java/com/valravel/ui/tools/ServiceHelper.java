/*
 * Runs a service call on a new background thread and reports its outcome on the UI thread,
 * optionally behind a loading dialog. execute first moves to the UI thread, does nothing if the
 * activity is finishing, shows the dialog and then starts the worker. On success it dismisses the
 * dialog and calls onSuccess; on failure it logs, dismisses the dialog and calls onException.
 * RestClientException and other exceptions also show an error dialog; RestRemoteException shows
 * none and leaves the message to the callback.
 */
package com.valravel.ui.tools;

import android.util.Log;

import com.valravel.R;
import com.valravel.ui.tools.DialogHelper.DelayedDialog;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.resources.ResourceLoadingException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.rest.commons.RestClientException;
import org.json.rest.commons.RestRemoteException;

public class ServiceHelper {
    public static final String TAG = "SERVICE_HELPER";
    public static final Integer ITEM_NOT_FOUND = -32100;
    public static final Integer USER_NOT_FOUND = -32050;
    private static DelayedDialog waitDialog;

    public interface IExecuteCallback {
        void onSuccess();
        void onException(Exception e);
    }

    public interface IServiceExecutor {
        void execute();
    }

    /**
     * Shows the wait dialog by default.
     */
    public static void execute(final IDialogedActivity activity, final IServiceExecutor handler, final IExecuteCallback callback) {
        execute(activity, handler, callback, true);
    }

    public static void execute(final IDialogedActivity activity, final IServiceExecutor handler, final IExecuteCallback callback, final boolean showWaitDialog) {
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, no worker thread and no callback at all.
                if (!activity.getActivity().isFinishing()) {
                    // The dialog is created on the UI thread, before the worker starts, so it is
                    // visible while the call runs.
                    final DelayedDialog waitDialog = showWaitDialog ? DialogHelper.showLoadingDialog(activity) : null;
                    Thread executor = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.execute();
                                // Dismissal and onSuccess are posted as two runnables in this
                                // order, so the dialog is gone before the callback runs.
                                activity.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	dismissWaitDialog(waitDialog);
                                    }
                                });
                                // The callback may be null; the call then runs only for its side
                                // effects.
                                if (callback != null) {
                                    activity.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess();
                                        }
                                    });
                                }
                            } catch (final RestRemoteException e) {
                                Log.e(ServiceHelper.TAG, e.getMessage(), e);
                                activity.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	dismissWaitDialog(waitDialog);
                                        handleCallbackException(callback, e);
                                    }
                                });
                            } catch (final RestClientException e) {
                                Log.e(ServiceHelper.TAG, e.getMessage(), e);
                                activity.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissWaitDialog(waitDialog);
                                        // Chooses the server-not-available message only when the
                                        // cause is a ResourceLoadingException whose own cause is a
                                        // DNS, socket, socket-timeout or connect-timeout failure;
                                        // e.g. an UnknownHostException wrapped this way gives
                                        // serverNotAvailable, and anything else gives
                                        // UnknownError.
                                        DialogHelper.showError(activity, (e.getCause() != null && e.getCause() instanceof ResourceLoadingException && e.getCause().getCause() != null && (e.getCause().getCause() instanceof UnknownHostException || e.getCause().getCause() instanceof SocketException || e.getCause().getCause() instanceof SocketTimeoutException || e.getCause().getCause() instanceof ConnectTimeoutException)) ? activity.getActivity().getString(R.string.serverNotAvailable) : activity.getActivity().getString(R.string.UnknownError), true);
                                        handleCallbackException(callback, e);
                                    }
                                });
                            } catch (final Exception e) {
                                Log.e(ServiceHelper.TAG, e.getMessage(), e);
                                activity.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissWaitDialog(waitDialog);
                                        // Any other exception always gets the generic error
                                        // message.
                                        DialogHelper.showError(activity, activity.getActivity().getString(R.string.UnknownError), true);
                                        handleCallbackException(callback, e);
                                    }
                                });
                            }
                        }
                    });
                    executor.start();
                }
            }
        });
    }

    /**
     * Null callbacks are skipped, matching the null check on the success path.
     */
    private static void handleCallbackException(IExecuteCallback callback, Exception e) {
        if (callback != null) {
            callback.onException(e);
        }
    }

	/**
	 * The dialog is null when execute was called with showWaitDialog false.
	 */
	private static void dismissWaitDialog(DelayedDialog waitDialog) {
		if (waitDialog != null) {
		    waitDialog.dismiss();
		}
	}
}
