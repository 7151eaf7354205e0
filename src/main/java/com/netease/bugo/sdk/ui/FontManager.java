/*
 * Loads a typeface from a file path on request and keeps it; a failed load is logged and the
 * previous typeface stays.
 */
package com.netease.bugo.sdk.ui;

import android.graphics.Typeface;
import android.util.Log;

/**
 * Holds the SDK's font.
 */
public class FontManager {
    private static volatile FontManager instance = new FontManager();

    /**
     * Null until a load succeeds.
     */
    private Typeface typeface;

    private FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    public void loadFont(String path) {
        try {
            typeface = Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            Log.e("FontManager", "load font failed: " + path, e);
        }
    }
}
