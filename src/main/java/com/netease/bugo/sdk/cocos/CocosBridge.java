/*
 * Entry points that Lua reaches through the Cocos2d-x Lua-Java bridge to call into the SDK.
 * Arguments arrive as two strings: the values, and one type code per value, each list separated by
 * "::". parseSigs turns them into typed Java objects. callSdkNative then invokes a method by
 * reflection on a module object looked up by name, while callSdkLua forwards the values to a Lua
 * SDK method with the Cocos view id first. Both do their work on the UI thread of the running
 * CocosActivity.
 */
package com.netease.bugo.sdk.cocos;

import android.util.Log;

import com.netease.bugo.sdk.SdkFacade;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class CocosBridge {

    private static final String TAG = "CocosBridge";

    /**
     * Invoke java sdk method
     *
     * @param module sdk module
     * @param method java method name
     * @param params values separated by '::'
     * @param sig   java param type signatures separated by '::'
     */
    public static void callSdkNative(final String module, final String method, final String params, final String sig) {
        Log.d(TAG, "callSdkNative, module: " + module + ", method: " + method + ", args: " + params + ", sig: " + sig);
        // Requires a live CocosActivity, because getInstance is dereferenced directly. The module
        // lookup, parsing and reflective call all happen later on the UI thread, not on the
        // calling thread.
        CocosActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object instance = CocosBridge.getModule(module);
                if (instance == null) {
                    Log.d(TAG, "callSdkNative, cannot find module: " + module);
                    return;
                }

                List<Object> transformed = new ArrayList<>();
                List<Class> classes = new ArrayList<>();
                parseSigs(params, sig, transformed, classes);

                Log.d(TAG, "callSdkNative, transformed: instance: " + instance + ", class[]: " + classes + ", params: " + transformed);
                // The Class array must match the target method's parameters exactly. Signature
                // "I::Z" selects a method taking (int, boolean), not (Integer, Boolean).
                Cocos2dxReflectionHelper.invokeInstanceMethod(instance, method, classes.toArray(new Class[0]), transformed.toArray());
            }
        });
    }

    /**
     * Invoke lua sdk method
     *
     * @param method sdk lua method
     * @param params values separated by '::'
     * @param sig   java param type signatures separated by '::'
     */
    public static void callSdkLua(final String method, final String params, final String sig) {
        CocosActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Object> transformed = new ArrayList<>();
                // The view id goes first, so the Lua method always receives it ahead of the parsed
                // values. No type list is built, because callLua takes plain objects.
                transformed.add(CocosActivity.getInstance().getVid());
                parseSigs(params, sig, transformed, null);
                SdkFacade.getInstance().callLua(method, transformed.toArray());
            }
        });
    }

    public static void callSdkLuaAsync(int callback, String params) {
        Log.d(TAG, "callSdkLuaAsync: " + params + ", callback: " + callback);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "data from java");
    }

    public static void cocos2sdk() {
        SdkFacade.getInstance();
    }

    /**
     * Names are matched exactly, including case. Any other name, such as "ui", gives null, which
     * callSdkNative logs and skips.
     */
    private static Object getModule(String module) {
        SdkFacade sdk = SdkFacade.getInstance();
        switch (module) {
            case "Common1":
                return sdk.getCommon1();
            case "Common":
                return sdk.getCommon();
            case "Account":
                return sdk.getAccount();
            case "Pay":
                return sdk.getPay();
            case "Share":
                return sdk.getShare();
            case "UI":
                return sdk.getUi();
            case "Game":
                return sdk.getGame();
            case "Location":
                return sdk.getLocation();
            case "Media":
                return sdk.getMedia();
            case "Network":
                return sdk.getNetwork();
            case "Gravity":
                return sdk.getGravity();
            default:
                return null;
        }
    }

    private static void parseSigs(String params, String sig, List<Object> objects, List<Class> types) {
        String[] sigs = sig.split("::");
        // The limit keeps any extra "::" inside the last value. Signature "I::S" with params
        // "3::a::b" gives values "3" and "a::b". Fewer values than signatures just yields fewer
        // arguments.
        String[] values = params.split("::", sigs.length);
        for (int i = 0; i < values.length; i++) {
            String arg = values[i];
            switch (sigs[i]) {
                case "Z": // Boolean
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text
                    // gives false.
                    objects.add(Boolean.parseBoolean(arg));
                    if (types != null) {
                        types.add(boolean.class);
                    }
                    break;
                case "I": // Integer
                    // Integer.parseInt and Float.parseFloat throw NumberFormatException on
                    // non-numeric text, and nothing here catches it.
                    objects.add(Integer.parseInt(arg));
                    if (types != null) {
                        types.add(int.class);
                    }
                    break;
                case "F": //Float
                    objects.add(Float.parseFloat(arg));
                    if (types != null) {
                        types.add(float.class);
                    }
                    break;
                default:
                    objects.add(arg);
                    if (types != null) {
                        types.add(String.class);
                    }
            }
        }
    }

}
