/*
 * Tracks whether init has run; release then calls disable on the module registered under Gravity,
 * if there is one, and clears the flag. A release before init, or a second release, does nothing.
 */
package com.netease.bugo.sdk.module;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.open.BugoConfig;

/**
 * Starts the modules with the service and stops what they keep running once it goes.
 */
public class ModuleLifecycle {
    private static volatile ModuleLifecycle instance = new ModuleLifecycle();

    private boolean started = false;

    private ModuleLifecycle() {
    }

    public static ModuleLifecycle getInstance() {
        return instance;
    }

    public void init(BugoConfig config) {
        started = true;
    }

    public void release() {
        if (!started) {
            return;
        }
        Gravity gravity = SdkFacade.getInstance().getGravity();
        // getGravity returns null when nothing is registered under Gravity, e.g. before
        // ModuleRegistry.init.
        if (gravity != null) {
            gravity.disable();
        }
        started = false;
    }
}
