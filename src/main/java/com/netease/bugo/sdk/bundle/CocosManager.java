/*
 * Creates the cocos folder in the files dir on init, keeps its path, and reads minor and patch
 * numbers from the version file inside it. If the file is missing or cannot be parsed, the numbers
 * that were not set stay 0.
 */
package com.netease.bugo.sdk.bundle;

import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.util.Scanner;

/**
 * The downloaded Cocos content and its version, read from the "version" file ("minor.patch").
 */
public class CocosManager {
    private static volatile CocosManager instance = new CocosManager();

    private String root;
    /**
     * Both numbers stay 0 until a version file is read.
     */
    private int minorVersion = 0;
    private int patchVersion = 0;

    private CocosManager() {
    }

    public static CocosManager getInstance() {
        return instance;
    }

    public void init() {
        File dir = new File(BugoSDK.getInstance().getContext().getFilesDir(), "cocos");
        dir.mkdirs();
        root = dir.getPath();
        File version = new File(dir, "version");
        if (!version.exists()) {
            return;
        }
        try (Scanner scanner = new Scanner(version, "UTF-8")) {
            // Only the first whitespace-separated token is read and split at dots, e.g. 3.12 gives
            // minor 3 and patch 12, and 3.12.1 ignores the trailing 1.
            String[] parts = scanner.next().trim().split("\\.");
            minorVersion = Integer.parseInt(parts[0]);
            patchVersion = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            // A token without a dot fails after minor is set, leaving that minor with patch 0; an
            // empty file or a non-number leaves both unchanged.
            Log.e("CocosManager", "bad cocos version file", e);
        }
    }

    public String getRoot() {
        return root;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }
}
