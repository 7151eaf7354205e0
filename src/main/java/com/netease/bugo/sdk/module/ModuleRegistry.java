/*
 * Keeps modules in an insertion-ordered map from name to object. init adds the built-in ones once,
 * and register adds or replaces any entry. SdkFacade.init turns every entry into a Lua global, so
 * a module must be registered before that call to be reachable from Lua. SdkFacade's getters read
 * entries back by the same names.
 */
package com.netease.bugo.sdk.module;

import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.lua.Game;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.Ui;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's modules by name. The built-in ones are created once; a host may register more.
 */
public class ModuleRegistry {
    private static volatile ModuleRegistry instance = new ModuleRegistry();

    /**
     * getModules returns this map itself, so changes made through it show up here as well.
     */
    private final Map<String, Object> modules = new LinkedHashMap<>();
    private boolean initialized = false;

    private ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        return instance;
    }

    public void init(BugoConfig config) {
        // A host module registered before the first init under a built-in name is replaced by the
        // built-in one, and one registered afterwards is kept.
        if (initialized) {
            return;
        }
        register("Common", new Common());
        register("Common1", new CommonAndroid());
        register("Gravity", new Gravity());
        register("UI", new Ui());
        register("Game", new Game());
        register("Cocos", new Cocos());
        initialized = true;
    }

    public void register(String name, Object module) {
        // Replaces any module already stored under name.
        modules.put(name, module);
    }

    public Object get(String name) {
        return modules.get(name);
    }

    public Map<String, Object> getModules() {
        return modules;
    }
}
