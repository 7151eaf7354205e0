/*
 * Reads bugo_config.json from the APK assets once, in the constructor, and answers typed lookups
 * from it. A missing or unreadable file leaves an empty object, so the getters fall back to their
 * defaults. updateChannel adds a channel key, which getOrigin then includes.
 */
package com.netease.bugo.sdk.open;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's settings from assets/bugo_config.json, plus the channel once it is known.
 */
public class BugoConfig {
    private static final String CONFIG_FILE = "bugo_config.json";

    private final Context context;
    private JSONObject config = new JSONObject();

    public BugoConfig(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // The \A delimiter makes next return the whole stream as one token; an empty file
            // throws and is logged the same way as a missing one.
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("BugoConfig", "cannot read " + CONFIG_FILE, e);
        }
    }

    public String getAppId() {
        // When the key is missing, the opt getters return their defaults instead of throwing.
        return config.optString("appId");
    }

    public String getAppKey() {
        return config.optString("appKey");
    }

    public int getScreenDirection() {
        return config.optInt("screenDirection");
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        // The application context of the Context the config was built with.
        return context.getApplicationContext();
    }

    public void updateChannel(String channel) {
        try {
            // put fails only on a null key, so a channel is always stored, while a null channel
            // removes the key.
            config.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrigin() {
        // The whole config as JSON text, including the channel once it is set.
        return config.toString();
    }
}
