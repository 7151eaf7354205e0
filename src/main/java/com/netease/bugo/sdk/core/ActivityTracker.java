/*
 * Keeps the last ad flag and product id, and sends them as an adStatus JSON event to activities
 * that implement UiHost. update returns false when both values are unchanged, which leaves the
 * caller to decide when to call apply; apply ignores any other activity.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;

import com.netease.bugo.sdk.ui.UiHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the ad state and tells it to the activities that host SDK views.
 */
public class ActivityTracker {
    private boolean adEnabled = false;
    private int freeAndroidProductId = 0;

    /**
     * @return whether the state changed
     */
    public boolean update(boolean adEnabled, int freeAndroidProductId) {
        if (this.adEnabled == adEnabled && this.freeAndroidProductId == freeAndroidProductId) {
            return false;
        }
        this.adEnabled = adEnabled;
        this.freeAndroidProductId = freeAndroidProductId;
        return true;
    }

    public void apply(Activity activity) {
        if (!(activity instanceof UiHost)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("adEnabled", adEnabled);
            // The JSON key is snake case while the field is camel case, e.g.
            // {"adEnabled":true,"free_android_product_id":7}.
            data.put("free_android_product_id", freeAndroidProductId);
        } catch (JSONException e) {
            // Neither value can make put fail here, so the event below is always sent.
            e.printStackTrace();
        }
        ((UiHost) activity).sendEvent("adStatus", data.toString());
    }
}
