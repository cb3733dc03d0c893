package com.torrilin.videonews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrilin.videonews.R;

/**
 * Shows the app name and a few lines about the app.
 */
public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
