// A stand-in for the crash-report client's MyPostEntity (not the real one): keeps the params;
// nothing is sent anywhere.
package com.netease.androidcrashhandler;

import java.util.HashMap;
import java.util.Map;

public class MyPostEntity {
    final Map<String, String> params = new HashMap<>();

    public void setParam(String key, String value) {
        params.put(key, value);
    }
}
