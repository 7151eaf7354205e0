/*
 * An activity that only switches its window to full screen when it is created.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The SDK's full-screen activity. While one is started the game counts as covered.
 */
public class BugoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so it applies before any content a subclass adds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
