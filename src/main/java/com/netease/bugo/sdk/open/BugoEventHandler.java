/*
 * Receives the event codes and messages that Lua raises through Game.sendEvent and
 * SdkFacade.sendEvent.
 */
package com.netease.bugo.sdk.open;

public interface BugoEventHandler {
    void onEvent(int event, String resMsg);
}
