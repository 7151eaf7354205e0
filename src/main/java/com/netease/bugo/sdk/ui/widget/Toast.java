/*
 * Wraps a system toast, places it by a position code, and sets its length only when it is shown.
 */
package com.netease.bugo.sdk.ui.widget;

import android.content.Context;
import android.view.Gravity;

/**
 * A tip at the bottom (0), centre (1) or top (2) of the screen.
 */
public class Toast {
    private final android.widget.Toast toast;

    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast make(Context context, String text, int position) {
        android.widget.Toast toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT);
        // Any other position, 0 included, keeps the system's default placement; e.g. 2 gives top
        // centre and 1 the middle.
        if (position == 1) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else if (position == 2) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return new Toast(toast);
    }

    /**
     * @param duration android.widget.Toast.LENGTH_SHORT or LENGTH_LONG
     */
    public void show(int duration) {
        // The LENGTH_SHORT given to makeText is replaced here, so the length passed to show is the
        // one that applies.
        toast.setDuration(duration);
        toast.show();
    }
}
