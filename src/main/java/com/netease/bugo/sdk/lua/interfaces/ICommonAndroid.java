/*
 * Android-only calls offered to Lua, covering channel updates, downloads by id, installed packages
 * and opening apps, each returning an Object array; getinstalledPackagesAsync takes a Lua callback
 * and a ctx.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface ICommonAndroid {
    Object[] channelUpdate();

    Object[] downloadStatus(long id);

    Object[] getinstalledPackagesAsync(LuaObject callback, Object ctx);

    Object[] isChannelLink(String json);

    Object[] isPackageInstalled(String packageName);

    Object[] openApp(String requestUrl, String packageName, String downloadUrl, String cachePath, String extraData);

    Object[] viewDownloads();
}
