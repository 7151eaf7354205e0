/*
 * Hosts the Cocos2d-x engine as a full-screen activity and relays SDK requests into Lua. onCreate
 * records the instance in a static field, adds resource search paths and registers with the SDK UI
 * host under a fixed view id. It then sends Lua two init events and replays any scene or event
 * passed in the launching intent. sendEvent, showScene and sendCallback all wrap their arguments
 * in a JSON object. They post the call to a Lua global function on the GL thread, so calls reach
 * Lua in the order they are made. onDestroy undoes the static registration and the UI host
 * registration.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.ui.UiHost;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosActivity extends Cocos2dxActivity implements UiHost {
    public static final String TAG = "CocosActivity";

    public static final String COCOS_VID = "Cocos9527";

    /**
     * Read by Cocos and CocosBridge to find the running instance. It is null before the first
     * onCreate and after the current instance is destroyed.
     */
    public static CocosActivity sInstance;

    public static CocosActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set before the init events so that later Cocos calls go straight to this instance
        // instead of launching another activity.
        sInstance = this;

        String cocosRoot = CocosManager.getInstance().getRoot();
        Log.d(TAG, "cocos root: " + cocosRoot);

        // The two directories under the CocosManager root are added before the bundled cocos_res
        // and cocos_src names.
        Cocos2dxHelper.addSearchPath(cocosRoot + "/ccr");
        Cocos2dxHelper.addSearchPath(cocosRoot + "/ccs");
        Cocos2dxHelper.addSearchPath("cocos_res");
        Cocos2dxHelper.addSearchPath("cocos_src");

        SdkFacade.getInstance().getUi().addView(COCOS_VID, this);

        // initBugoConfig is queued before initCocos, and both go before any intent-supplied scene
        // or event, because each is posted to the GL thread in call order.
        sendEvent("initBugoConfig", SdkFacade.getInstance().getConfig().getOrigin());

        JSONObject data = new JSONObject();
        try {
            data.put("bugoRoot", AssetsManager.getInstance().getRoot());
            data.put("cocosRoot", CocosManager.getInstance().getRoot());
            data.put("cocosVersion", Cocos.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("initCocos", data.toString());

        // Runs for the launching intent only; onNewIntent is not overridden here, so a later
        // intent to an existing instance is not replayed.
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Scene first, then event. Each call returns early when its name extra is absent, so an
        // intent built by Cocos.sendEvent triggers only the event.
        showScene(intent.getStringExtra(Cocos.PARAM_SCENE_NAME),
                intent.getStringExtra(Cocos.PARAM_SCENE_EXTRA));
        sendEvent(intent.getStringExtra(Cocos.PARAM_EVENT_NAME),
                intent.getStringExtra(Cocos.PARAM_EVENT_EXTRA));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The identity check stops an older instance that is destroyed late from clearing the
        // field of a newer one.
        if (sInstance == this) {
            sInstance = null;
        }

        SdkFacade.getInstance().getUi().removeView(COCOS_VID, this);
    }

    // ui command interface
    @Override
    public void showLoading(String message) {
        Log.d(TAG, "showLoading: " + message);
    }

    @Override
    public void closeLoading() {
        Log.d(TAG, "closeLoading");
    }

    /**
     * Always reports status 0.
     */
    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
    }

    @Override
    public void goBack() {
        Log.d(TAG, "goBack");
        // This goes through the overridden onBackPressed, so goBack also sends a goBack event to
        // Lua.
        onBackPressed();
    }

    @Override
    public void sendEvent(final String event, String extra) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Log.d(TAG, "sendEvent: " + event + ", extra: " + extra);

        JSONObject params = null;
        try {
            // A null extra, or text that does not parse as a JSON object, gives an empty object.
            // The "event" key then overwrites any same key in extra.
            params = extra == null ? new JSONObject() : new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
            params = new JSONObject();
        }
        try {
            // For example, extra {"a":1} with event "tap" gives {"a":1,"event":"tap"} as the
            // single string argument to the Lua global sendEvent.
            params.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String param = params.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendEvent", param);
            }
        });
    }

    public String getVid() {
        return COCOS_VID;
    }

    /**
     * info is stored as a plain string under "params" and is not parsed as JSON, so Lua receives
     * it quoted inside the outer object.
     */
    public void sendCallback(String cbId, String info) {
        JSONObject data = new JSONObject();
        try {
            data.put("callbackId", cbId);
            data.put("params", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = data.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendCallback", param);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Lua is notified after the platform has handled back, which may already have started
        // finishing the activity.
        sendEvent("goBack", "{}");
    }

    /**
     * Mirrors sendEvent but adds the key "sceneName" and calls the Lua global showScene; a null or
     * empty name does nothing.
     */
    public void showScene(String name, String extra) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        JSONObject params;
        try {
            params = extra == null ? new JSONObject() : new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
            params = new JSONObject();
        }
        try {
            params.put("sceneName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String param = params.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("showScene", param);
            }
        });
    }
}
