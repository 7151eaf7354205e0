/*
 * Holds the process-wide state that ties together the host's IPC objects, the config, the event
 * handler and a single Lua state. init builds the Lua state, binds every module in ModuleRegistry
 * as a Lua global, and runs main.lua from the AssetsManager root. ModuleRegistry and AssetsManager
 * must therefore be initialised first, or the globals and the script are missing. Java code
 * reaches Lua through callLua by a path string, and Lua reaches the host through sendEvent. The
 * module getters only read entries back by their registered names and cast them.
 */
package com.netease.bugo.sdk;

import android.util.Log;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.lua.Game;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.Ui;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.module.ModuleRegistry;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import java.io.File;
import java.util.Map;

/**
 * Process-wide singleton created eagerly. Joins the host's IPC callbacks, the registered modules
 * and the SDK's Lua core, which calls the modules by their names and is called by Lua path.
 */
public class SdkFacade {
    private static final String TAG = "SdkFacade";

    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy locking.
     */
    private static volatile SdkFacade instance = new SdkFacade();

    private BackgroundService backgroundService;
    private IpcChannel remoteService;
    private BugoConfig config;
    private BugoEventHandler eventHandler;
    /**
     * Null until init runs; callLua checks for that and logs a warning instead of failing.
     */
    private LuaState luaState;

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        return instance;
    }

    /**
     * Both references are only stored, with no null check, and the getters return whatever was set
     * last.
     */
    public void setIpc(BackgroundService backgroundService, IpcChannel remoteService) {
        this.backgroundService = backgroundService;
        this.remoteService = remoteService;
    }

    public BackgroundService getBackgroundService() {
        return backgroundService;
    }

    public IpcChannel getRemoteService() {
        return remoteService;
    }

    /**
     * Every registered module becomes a Lua global under its module name before the Lua core
     * (main.lua under the assets root) runs.
     */
    public void init(BugoConfig config, BugoEventHandler eventHandler) {
        this.config = config;
        this.eventHandler = eventHandler;
        // Each init builds a fresh state and replaces any earlier one for later callLua lookups.
        luaState = LuaStateFactory.newLuaState();
        // The registry's map keeps insertion order, so modules become globals in that order, and a
        // name registered twice holds only its last module.
        for (Map.Entry<String, Object> module : ModuleRegistry.getInstance().getModules().entrySet()) {
            // pushJavaObject followed by setGlobal binds the object to a global named after the
            // key, e.g. the Ui module becomes the Lua global UI.
            luaState.pushJavaObject(module.getValue());
            luaState.setGlobal(module.getKey());
        }
        File main = new File(AssetsManager.getInstance().getRoot(), "main.lua");
        // Without main.lua the state still holds the globals but defines no functions, so every
        // later callLua by path only logs a warning.
        if (main.exists()) {
            luaState.LdoFile(main.getPath());
        }
    }

    public BugoConfig getConfig() {
        return config;
    }

    public void sendEvent(int event, String message) {
        // Events raised before init, or with a null handler, are dropped without any message.
        if (eventHandler != null) {
            eventHandler.onEvent(event, message);
        }
    }

    public void callLua(String path, Object[] args) {
        // The path is handed to getLuaObject as it is; a missing state, a missing entry and a
        // non-function all end in the same warning and return.
        LuaObject function = luaState == null ? null : luaState.getLuaObject(path);
        if (function == null || !function.isFunction()) {
            Log.w(TAG, "lua function not found: " + path);
            return;
        }
        // Callers such as Game.parentCenter pass null for args, and it reaches call unchanged.
        function.call(args);
    }

    /**
     * The callback gets ctx first, then args.
     */
    public void callLua(LuaObject callback, Object ctx, Object[] args) {
        // Null args counts as zero, so the callback still gets ctx alone; e.g. args {a, b} becomes
        // params {ctx, a, b}.
        int count = args == null ? 0 : args.length;
        Object[] params = new Object[count + 1];
        params[0] = ctx;
        if (count > 0) {
            System.arraycopy(args, 0, params, 1, count);
        }
        // Unlike callLua by path, there is no null or function check on callback here.
        callback.call(params);
    }

    public void reportStat(String name, Object[] args) {
        // The stat name becomes a path under /stat/, e.g. error_log is sent to /stat/error_log.
        callLua("/stat/" + name, args);
    }

    public static void reportError(String message) {
        // Goes through the same path lookup, so an error reported before init only produces a
        // warning.
        getInstance().reportStat("error_log", new Object[]{message});
    }

    /**
     * Each getter casts the entry that ModuleRegistry.init stores under the matching name; it
     * returns null when nothing is registered there, and a host module of another type under that
     * name makes the cast throw.
     */
    public Common getCommon() {
        return (Common) ModuleRegistry.getInstance().get("Common");
    }

    /**
     * The key is Common1, as registered in ModuleRegistry.init.
     */
    public CommonAndroid getCommon1() {
        return (CommonAndroid) ModuleRegistry.getInstance().get("Common1");
    }

    public Gravity getGravity() {
        return (Gravity) ModuleRegistry.getInstance().get("Gravity");
    }

    public Ui getUi() {
        return (Ui) ModuleRegistry.getInstance().get("UI");
    }

    public Game getGame() {
        return (Game) ModuleRegistry.getInstance().get("Game");
    }

    /**
     * ModuleRegistry.init registers nothing under Account, Pay, Share, Location, Media or Network,
     * so these getters return null unless a host registered a module under that name.
     */
    public Object getAccount() {
        return ModuleRegistry.getInstance().get("Account");
    }

    public Object getPay() {
        return ModuleRegistry.getInstance().get("Pay");
    }

    public Object getShare() {
        return ModuleRegistry.getInstance().get("Share");
    }

    public Object getLocation() {
        return ModuleRegistry.getInstance().get("Location");
    }

    public Object getMedia() {
        return ModuleRegistry.getInstance().get("Media");
    }

    public Object getNetwork() {
        return ModuleRegistry.getInstance().get("Network");
    }

    /**
     * A Lua callback with the context that it gets back first.
     */
    public static class LuaCallback {
        /**
         * Fixed for the life of this object and passed first on every call.
         */
        private final Object ctx;
        private final LuaObject callback;

        public LuaCallback(Object ctx, LuaObject callback) {
            this.ctx = ctx;
            this.callback = callback;
        }

        public void call(Object[] args) {
            // Goes through the singleton's callback form, so ctx always comes before the args.
            getInstance().callLua(callback, ctx, args);
        }
    }
}
