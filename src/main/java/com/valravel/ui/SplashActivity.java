/*
 * Shows the splash screen while two background tasks run: a login with saved credentials, if any,
 * and a request for the server's current app version. A timer thread waits at least splashTime
 * milliseconds, and for as long as the version request is pending, then finishes this activity and
 * opens the main screen. When the server's version string differs from the installed one, the
 * version code sets exitWaitLoop so the timer stops without navigating. An update dialog then
 * decides where to go. The two AtomicBoolean flags are the only state shared by the request
 * thread, the timer thread and the UI thread.
 */
package com.valravel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.AppVersionResponse;
import com.valravel.service.IAppService;
import com.valravel.ui.tools.DeviceHelper;
import com.valravel.ui.tools.IntentHelper;
import com.valravel.ui.tools.PreferenceHelper;
import com.valravel.ui.tools.ServiceHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends MotorsportActivity
{

    /**
     * Minimum splash time in milliseconds, counted in waitStep increments: 3000 / 100 gives 30
     * sleeps before time alone lets the loop end.
     */
    public static final int splashTime = 3000;
    private static final int waitStep = 100;
    private boolean isActive = true;
    private PreferenceHelper helper = new PreferenceHelper();
    /**
     * Once true, the timer thread returns without navigating, leaving navigation to the update
     * dialog.
     */
    private AtomicBoolean exitWaitLoop = new AtomicBoolean(false);
    /**
     * Keeps the timer loop running past splashTime until the version request ends; cleared on a
     * false status, after a finished comparison and on a failed request.
     */
    private AtomicBoolean waitAppVersion = new AtomicBoolean(true);

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.splash);
        hideActionbar();
        // The request and the timer run at the same time; the timer still waits if the request
        // thread has not started yet, because waitAppVersion starts as true.
        requestAppVersion();

        checkLogin();
        showSplash();
    }

    private void checkLogin()
    {
        // Login is started only when credentials were saved, and it never delays the splash.
        if(helper.credentialsSaved()) login();
    }

    private void login()
    {
        new Thread(new Runnable()
        {
        @Override public void run()
        {
            try{
                // The preference auth wrapper is off for the length of the login call; the finally
                // block turns it back on even when login throws.
                MotorsportApplication.get().getPreferenceAuthServiceWrapper().setEnabled(false);
                MotorsportApplication.get().getAuthService().login(helper.getUsername(),
                                                                   helper.getPassword(),
                                                                   getString(R.string.lang));
            }catch (Exception e){
                Log.e("AUTOLOGIN", "Failed to login", e);
            }finally{
                MotorsportApplication.get().getPreferenceAuthServiceWrapper().setEnabled(true);
            }
        }
        }).start();
    }

    private void hideActionbar()
    {
        ActionBar actionBar = getSupportActionBar();
        // Hide animation is turned off only when the bar is the internal implementation type;
        // hide() is called in both cases.
        if (actionBar instanceof ActionBarImpl) ((ActionBarImpl) actionBar)
                .setShowHideAnimationEnabled(false);

        actionBar.hide();
    }

    private void requestAppVersion()
    {
        ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor()
        {
        @Override public void execute()
        {
            AppVersionResponse response =
                    MotorsportApplication.get().getAppService()
                            .getVersion(IAppService.Platform.ANDROID.ordinal());
            // A false status ends the wait without comparing versions, so the splash just runs out
            // its normal time.
            if (!response.getStatus()) waitAppVersion.set(false);
            else
            {
                String currentVersion = DeviceHelper.getAppVersion();

                // Plain string inequality, so any difference counts as a new version, including a
                // server value older than the installed one.
                if (!currentVersion.equals(response.getApp_version()))
                {
                    // The exit flag is set before waitAppVersion is cleared below. That way the
                    // timer can never see the request as finished without also seeing the exit
                    // flag.
                    exitWaitLoop.set(true);
                    runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            notifyNewVersion();
                        }
                    });
                }
                waitAppVersion.set(false);
            }
        }
        }, new ServiceHelper.IExecuteCallback()
              {
              @Override public void onSuccess()
              {

              }

              @Override public void onException(Exception ex)
              {
                  // A failed request also clears the wait, so the splash cannot hang; onSuccess
                  // has nothing to do because execute already updated the flags.
                  waitAppVersion.set(false);
              }
              }, false);
    }

    private void notifyNewVersion()
    {
        // Not cancelable, so the back key cannot dismiss it and the user must choose one of the
        // two buttons.
        new AlertDialog.Builder(this).setTitle(R.string.updateTitle)
                .setMessage(R.string.updateSuggested).setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
                {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    String playPath = "https://play.google.com/store/apps/details?id=" + MotorsportApplication.get().getPackageName();
                    IntentHelper.runBrowser(SplashActivity.this, playPath);
                    // Finishes without opening the main screen, leaving the user in the browser.
                    finish();
                }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener()
        {
        @Override public void onClick(DialogInterface dialog, int which)
        {
            exitWaitLoop.set(true);
            dialog.dismiss();
            // Later continues to the main screen, as the timer would have done.
            navigateMainScreen();
        }
        }).create().show();
    }

    private void showSplash()
    {
        Thread splashTimer = new Thread(){
        @Override public void run()
        {
            try{
                int waited = 0;
                // Example: if the version reply arrives at 1200 ms, the loop keeps going until
                // waited reaches 3000; if it arrives at 5000 ms, the loop leaves on the first
                // check after the flag clears.
                while (waitAppVersion.get() || (isActive && waited < splashTime))
                {
                    // the update dialog takes over navigation
                    if (exitWaitLoop.get()) return;

                    sleep(waitStep);
                    if (isActive) waited += waitStep;
                }
            }catch (InterruptedException e){
                // do nothing
            }
            // An interrupted sleep also falls through to navigation; an exit flag set while the
            // timer slept is checked once more, as the loop may end without seeing it.
            if (!exitWaitLoop.get()) navigateMainScreen();
        }
        };
        splashTimer.start();
    }

    private void navigateMainScreen()
    {
        // The splash is finished before the main screen starts, so it is not left on the back
        // stack.
        finish();
        IntentHelper.startActivity(SplashActivity.this, MainActivity.class);
    }
}
