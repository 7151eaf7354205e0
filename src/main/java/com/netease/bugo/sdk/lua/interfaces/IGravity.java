/*
 * Two calls: disable, and an async enable that takes a Lua callback and a ctx.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IGravity {
    Object[] disable();

    Object[] enableAsync(LuaObject callback, Object ctx);
}
