/*
 * Each host-facing method forwards its arguments, callbacks included, to a fixed Lua path under
 * /game/ through SdkFacade.callLua and returns at once. Results arrive later through the
 * callbacks. Before SdkFacade.init, or when that Lua function is missing, the call is only logged
 * and no callback fires.
 */
package com.netease.bugo.sdk.lua;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.login.LoginCallback;
import com.netease.bugo.sdk.open.BugoCallback;

/**
 * 游戏模块: hands the host's calls on to the Lua core, which answers through the callbacks.
 */
public class Game {

    public void parentCenter() {
        // Passes no argument array.
        SdkFacade.getInstance().callLua("/game/parentCenter", null);
    }

    public void autoLogin(LoginCallback callback) {
        SdkFacade.getInstance().callLua("/game/autoLogin", new Object[]{callback});
    }

    public void call(String extra, String channel, BugoCallback callback) {
        SdkFacade.getInstance().callLua("/game/call", new Object[]{extra, channel, callback});
    }

    public void gotoMarket() {
        // Both gotoMarket overloads reach the same Lua path; this one passes no name and no
        // callback.
        SdkFacade.getInstance().callLua("/game/gotoMarket", null);
    }

    public void gotoMarket(String name, BugoCallback callback) {
        SdkFacade.getInstance().callLua("/game/gotoMarket", new Object[]{name, callback});
    }

    public void auth(int type, BugoCallback callback) {
        // type is boxed to an Integer in the argument array.
        SdkFacade.getInstance().callLua("/game/auth", new Object[]{type, callback});
    }

    public void updateBackgroundStatus(int status) {
        SdkFacade.getInstance().callLua("/game/updateBackgroundStatus", new Object[]{status});
    }

    /**
     * Raises an event to the host.
     */
    public Object[] sendEvent(int event, String message) {
        SdkFacade.getInstance().sendEvent(event, message);
        // Returns {0, null}, the same code-and-message success pair that the Ui module returns.
        return new Object[]{0, null};
    }
}
