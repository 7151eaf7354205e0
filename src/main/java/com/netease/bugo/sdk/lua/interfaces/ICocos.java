/*
 * Two calls that each take a name and an extra string and return an Object array.
 */
package com.netease.bugo.sdk.lua.interfaces;

public interface ICocos {
    Object[] sendEvent(String event, String extra);

    Object[] showScene(String name, String extra);
}
