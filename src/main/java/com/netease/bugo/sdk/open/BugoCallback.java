/*
 * A single-method callback that gets one message string; Game's calls pass it to Lua.
 */
package com.netease.bugo.sdk.open;

public interface BugoCallback {
    void onGetMessage(String message);
}
