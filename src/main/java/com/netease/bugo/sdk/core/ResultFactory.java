/*
 * Builds the JSON strings for results, either code 0 with a data string or a bare code.
 */
package com.netease.bugo.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON text of the results that the host gets over IPC.
 */
public class ResultFactory {

    /**
     * e.g. fromData("x") gives {"code":0,"data":"x"}; a null data leaves out the key, because
     * org.json's put with a null value removes the mapping.
     */
    public static String fromData(String data) {
        try {
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (JSONException e) {
            // Cannot happen with these keys and values, so it is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    public static String fromCode(int code) {
        try {
            return new JSONObject().put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
