/*
 * Bridges callers to the Cocos screen: a call goes to the live CocosActivity when one exists.
 * Otherwise the code launches that activity with the request packed into intent extras, and the
 * activity replays them once it is created. Each call returns a two-element array of result code
 * and message: 0 and null on success, or -101 with a text when no SDK context exists.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICocos;

public class Cocos implements ICocos {
    public static final int ENGINE_VERSION = 3;

    public static final String PARAM_EVENT_NAME = "param_event_name";
    public static final String PARAM_EVENT_EXTRA = "param_event_extra";
    public static final String PARAM_SCENE_NAME = "param_scene_name";
    public static final String PARAM_SCENE_EXTRA = "param_scene_extra";

    /**
     * When no CocosActivity exists, the event is carried in PARAM_EVENT_NAME and
     * PARAM_EVENT_EXTRA, and the new activity's handleIntent forwards it to Lua. Success here only
     * means the launch was requested, not that the event was delivered.
     */
    @Override
    public Object[] sendEvent(String event, String extra) {
        CocosActivity activity = CocosActivity.getInstance();
        if (activity == null) {
            Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                Log.e("cocos", "------sendEvent-------" + event + ", extra: " + extra);
                Intent intent = new Intent(context, CocosActivity.class);
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, and the SDK context may be the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PARAM_EVENT_NAME, event);
                intent.putExtra(PARAM_EVENT_EXTRA, extra);
                context.startActivity(intent);
                return new Object[]{0, null};
            }
            return new Object[]{-101, "context is not found"};
        }
        activity.sendEvent(event, extra);
        return new Object[]{0, null};
    }

    /**
     * Same launch-or-forward flow as sendEvent, but the request travels in the scene extras and
     * reaches the activity's showScene.
     */
    @Override
    public Object[] showScene(String name, String extra) {
        CocosActivity activity = CocosActivity.getInstance();
        if (activity == null) {
            Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                Log.e("cocos", "------showScene-------" + name + ", extra: " + extra);
                Intent intent = new Intent(context, CocosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PARAM_SCENE_NAME, name);
                intent.putExtra(PARAM_SCENE_EXTRA, extra);
                context.startActivity(intent);
                return new Object[]{0, null};
            }
            return new Object[]{-101, "context is not found"};
        }
        activity.showScene(name, extra);
        return new Object[]{0, null};
    }

    public static String getVersion() {
        // The major part is ENGINE_VERSION. For example, minor 2 and patch 5 give "3.2.5".
        return ENGINE_VERSION + "." + CocosManager.getInstance().getMinorVersion() + "." + CocosManager.getInstance().getPatchVersion();
    }
}
