/*
 * Holds one eagerly created instance whose init makes a web folder under the app cache directory;
 * mkdirs' result is ignored, so calling it again when the folder exists changes nothing.
 */
package com.netease.bugo.sdk.web;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;

/**
 * The web cache folder.
 */
public class CacheManager {
    private static volatile CacheManager instance = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void init() {
        new File(BugoSDK.getInstance().getContext().getCacheDir(), "web").mkdirs();
    }
}
