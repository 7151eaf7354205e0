/*
 * Copies the APK's bugo asset tree into a folder of the same name in the app's files dir, and
 * keeps that folder as the root from which SdkFacade reads main.lua. init needs BugoSDK's context,
 * and the copy walks the asset tree recursively.
 */
package com.netease.bugo.sdk.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's content: the APK's assets folder bugo/, copied once into the files dir.
 */
public class AssetsManager {
    private static final String TAG = "AssetsManager";
    private static final String ASSETS_DIR = "bugo";

    private static volatile AssetsManager instance = new AssetsManager();

    /**
     * Null until init has run.
     */
    private String root;

    private AssetsManager() {
    }

    public static AssetsManager getInstance() {
        return instance;
    }

    public void init() {
        Context context = BugoSDK.getInstance().getContext();
        File rootDir = new File(context.getFilesDir(), ASSETS_DIR);
        root = rootDir.getPath();
        // The root is set before copying, so it is available even if the copy fails partway.
        copy(context.getAssets(), ASSETS_DIR, rootDir);
    }

    /**
     * Files that are already there stay as they are.
     */
    private void copy(AssetManager assets, String path, File target) {
        try {
            // A path that lists no children is treated as a single file to copy.
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                if (!target.exists()) {
                    target.getParentFile().mkdirs();
                    try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        // The loop ends when read returns -1 at the end of the stream.
                        while ((count = in.read(buffer)) > 0) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                return;
            }
            for (String child : children) {
                // Asset paths are joined with / and the target mirrors them, e.g.
                // bugo/lua/main.lua goes to filesDir/bugo/lua/main.lua.
                copy(assets, path + "/" + child, new File(target, child));
            }
        } catch (IOException e) {
            // Each call catches its own IOException, so one failed file is logged and the parent
            // loop goes on with its siblings.
            Log.e(TAG, "copy " + path + " failed", e);
        }
    }

    public String getRoot() {
        return root;
    }
}
