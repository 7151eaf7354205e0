/*
 * The calls a common module offers to Lua, each returning an Object array. The methods ending in
 * Async take a Lua callback and a ctx, the pair that SdkFacade's callback form of callLua passes
 * back.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface ICommon {
    Object[] shutdown();

    Object[] getStartInfo();

    Object[] getPushToken();

    Object[] copyText(String text);

    Object[] pasteText();

    Object[] reportError(String message);

    Object[] rate(String lang);

    Object[] toUrl(String url);

    Object[] isPermissionGranted(int permissionGroups);

    Object[] requestPermissionAsync(LuaObject callback, Object ctx, String rationale, int permissionGroups, boolean mustNeed);

    Object[] resourceIsExist(String path);

    Object[] delayAsync(LuaObject callback, Object ctx, long duration);
}
