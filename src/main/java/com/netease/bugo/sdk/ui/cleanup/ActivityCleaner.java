/*
 * Removes every child of an activity's decor view, if the window has one.
 */
package com.netease.bugo.sdk.ui.cleanup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drops a destroyed activity's views so that nothing keeps them alive.
 */
public class ActivityCleaner {

    public static void clean(Activity activity) {
        // peekDecorView returns null rather than creating a decor view, so a window that was never
        // built is left alone.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).removeAllViews();
        }
    }
}
