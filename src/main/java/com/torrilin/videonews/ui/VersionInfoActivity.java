/*
 * Displays the running package's version name, formatted into the about_version string.
 */
package com.torrilin.videonews.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.videonews.R;

/**
 * Shows the app name and the installed version name.
 */
public class VersionInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        try {
            // Reads this app's own package info with no extra flags. If the lookup throws, the
            // version view keeps whatever the layout gave it and only a log line is written.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version_info_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            AFLog.e("no package info: " + e.getMessage());
        }
    }
}
