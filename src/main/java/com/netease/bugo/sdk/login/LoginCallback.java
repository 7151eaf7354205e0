/*
 * A callback that gets a token on success, a cancel, or a code and message on failure;
 * Game.autoLogin passes it to Lua.
 */
package com.netease.bugo.sdk.login;

public interface LoginCallback {
    void onSuccess(String sdkToken);

    void onCancel();

    void onFailure(int code, String msg);
}
