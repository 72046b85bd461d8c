/*
 * Shows the About screen with the installed version name and a terms link that opens in a browser.
 * onCreate sets the title and layout, then binds the two text views and fills them. Binding has to
 * come after setContentView, because findViewById only searches the inflated layout.
 */
package com.valravel.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.ui.tools.IntentHelper;

public class AboutActivity extends MotorsportActivity {

    private static final String TERMS_URL = "http://www.racingsite.example/info/member-agreement";

    private TextView versionView;
    private TextView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.About_title);
        setContentView(R.layout.about);
        bindControls();
        initControls();
    }

    private void bindControls() {
        versionView = (TextView) findViewById(R.id.About_version);
        termsView = (TextView)  findViewById(R.id.About_terms);
    }

    private void initControls() {
        versionView.setText(getAppVersion());

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTermsAndConditions();
            }
        });

    }

    private void navigateTermsAndConditions() {
        IntentHelper.runBrowser(this, TERMS_URL);
    }

    /**
     * Reads versionName for this package through the application-wide instance, so it needs no
     * activity and can be static. If the package manager reports the package as not found, it
     * returns "?" rather than throwing.
     */
    public static String getAppVersion() {
        String version;
        try {
            version = MotorsportApplication.get().getPackageManager().getPackageInfo(
                    MotorsportApplication.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return version;
    }
}
