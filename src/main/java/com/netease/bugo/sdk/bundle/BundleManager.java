/*
 * Makes sure a bundles folder exists in the app's files dir when init runs; it needs BugoSDK's
 * context and keeps no path.
 */
package com.netease.bugo.sdk.bundle;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;

/**
 * The folder of downloaded bundles.
 */
public class BundleManager {
    private static volatile BundleManager instance = new BundleManager();

    private BundleManager() {
    }

    public static BundleManager getInstance() {
        return instance;
    }

    public void init() {
        new File(BugoSDK.getInstance().getContext().getFilesDir(), "bundles").mkdirs();
    }
}
