/*
 * Drives the SDK service end to end under Robolectric. Each test hands a Lua script to the
 * inherited start helper and calls the SDK through the sdk binder interface. It then checks what
 * the script recorded in events, what Lua answered the host through callback into results, and
 * state read back from the SDK singletons.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.UiHost;
import com.netease.bugo.sdk.ui.activity.BugoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServiceTest extends SdkTest {
    private final List<String> results = new ArrayList<>();
    /**
     * A binder stub through which the SDK answers the host; each answer is appended to results in
     * arrival order.
     */
    private final IpcCallback.Stub callback = new IpcCallback.Stub() {
        @Override
        public void onResult(String result) {
            results.add(result);
        }
    };

    @Test
    public void initOverBinderStartsSdkAndRunsLuaCore() throws Exception {
        // type() gives userdata for all three, because LuaState turns any Java object other than a
        // boolean, number, string or LuaObject into userdata.
        start("record('main', type(Common), type(UI), type(Cocos))\n");
        String root = AssetsManager.getInstance().getRoot();
        assertTrue(new File(root, "fnt/fzltyjt_zc.ttf").exists());
        // The script's record comes first, then the -100 event that start adds with the assets
        // root; in the other tests that event is index 0.
        assertEquals("[1 main userdata userdata userdata, -100 " + root + "]", events.toString());
        assertEquals("1.0.0", BugoSDK.getInstance().sdkVersion);
        assertFalse(BugoSDK.getInstance().isAdEnabled());
        assertEquals(app, BugoSDK.getInstance().getContext().getApplicationContext());
    }

    @Test
    public void pushTokenAndStartInfoComeBack() throws Exception {
        start("_G['/push/updateToken'] = function(token)\n"
                + "  local code, msg, saved = Common:getPushToken()\n"
                + "  record(token, code, msg, saved)\n"
                + "end\n").updatePushToken("tok");
        sdk.setStartInfo("info");
        // Index 0 is start's own event, so the record is at 1. getPushToken yields three Lua
        // values because an Object[] result is spread into multiple results.
        assertEquals("1 tok 0 nil tok", events.get(1));
        assertEquals("info", SdkFacade.getInstance().getCommon().getStartInfo()[2]);
    }

    @Test
    public void hostCallsReachLuaAndLuaAnswersReachHost() throws Exception {
        start("test = function(m) record('test', m) end\n"
                + "_G['/game/parentCenter'] = function() record('parentCenter') end\n"
                + "_G['/game/call'] = function(extra, channel, cb) cb:onGetMessage(extra .. channel) end\n"
                + "_G['/game/gotoMarket'] = function(name, cb) record('market', name) if cb then cb:onGetMessage(name) end end\n"
                + "_G['/game/auth'] = function(type, cb) cb:onGetMessage('auth' .. type) end\n"
                + "logins = 0\n"
                + "_G['/game/autoLogin'] = function(cb)\n"
                + "  logins = logins + 1\n"
                + "  if logins == 1 then cb:onSuccess('token') elseif logins == 2 then cb:onCancel() else cb:onFailure(7, 'no') end\n"
                + "end\n");
        sdk.test("hi");
        sdk.parentCenter();
        // With no callback the Lua handler sees nil for both name and cb, hence 'market nil' and
        // no entry in results.
        sdk.gotoMarket();
        sdk.gotoMarketWithCallback("shop", callback);
        sdk.call("a", "b", callback);
        sdk.auth(3, callback);
        // The script counts calls, so the three calls take the success, cancel and failure
        // branches, which reach the host as codes 0, 1002 and 1001.
        sdk.autoLogin(callback);
        sdk.autoLogin(callback);
        sdk.autoLogin(callback);
        assertEquals("[1 test hi, 1 parentCenter, 1 market nil, 1 market shop]", events.subList(1, 5).toString());
        assertEquals("[shop, ab, auth3, {\"code\":0,\"data\":\"token\"}, {\"code\":1002}, {\"code\":1001}]",
                results.toString());
    }

    @Test
    public void missingLuaFunctionIsSkipped() throws Exception {
        start("");
        // With an empty script these handlers are missing; the calls still return without error,
        // and the token is still stored on the Java side.
        sdk.parentCenter();
        sdk.updatePushToken("tok");
        assertEquals("tok", SdkFacade.getInstance().getCommon().getPushToken()[2]);
    }

    @Test
    public void backgroundStatusFollowsActivitiesAndViews() throws Exception {
        start("_G['/game/updateBackgroundStatus'] = function(s) record(s) end\n");
        // A call made on a binder thread must not touch Lua there; its work waits until idle()
        // runs the main looper.
        Thread binder = new Thread(() -> {
            try {
                sdk.updateActivityStatus(0);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        });
        binder.start();
        binder.join();
        assertEquals(1, events.size()); // nothing ran on the binder thread
        idle();
        sdk.updateActivityStatus(0);
        idle();
        Robolectric.buildActivity(Activity.class).setup();
        BugoActivity full = Robolectric.buildActivity(BugoActivity.class).setup().get();
        full.finish();
        sdk.updateActivityStatus(1);
        idle();
        SdkFacade.getInstance().getUi().addView("v", (UiHost) null);
        sdk.updateActivityStatus(0);
        idle();
        // The recorded status depends on the open activities and added views, not only on the
        // number passed in, so this list holds only for this exact order of steps.
        assertEquals("[1 2, 1 1, 1 0, 1 1, 1 0]", events.subList(1, events.size()).toString());
    }

    @Test
    public void activitiesAreTrackedAndToldTheAdState() throws Exception {
        start("");
        BugoSDK bugo = BugoSDK.getInstance();
        CocosActivity cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();
        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(plain.get(), bugo.getCurrentActivity());
        assertTrue((plain.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Two identical calls log two adStatus events, the first with adEnabled false and id 0,
        // the second with true and 7; the test pins that order.
        bugo.refreshActivities(true, 7);
        bugo.refreshActivities(true, 7);
        List<String> adStatus = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosActivity.TAG)) {
            if (item.msg.startsWith("sendEvent: adStatus")) {
                adStatus.add(item.msg.substring(item.msg.indexOf('{')));
            }
        }
        assertEquals("[{\"adEnabled\":false,\"free_android_product_id\":0}, {\"adEnabled\":true,\"free_android_product_id\":7}]",
                adStatus.toString());
        plain.pause().stop().destroy();
        // Destroying the activity clears the current activity, the keep-screen-on flag and the
        // views added to its decor view.
        assertNull(bugo.getCurrentActivity());
        assertEquals(0, plain.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(0, ((ViewGroup) plain.get().getWindow().getDecorView()).getChildCount());
        bugo.finishAllActivities();
        assertTrue(cocos.isFinishing());
    }

    @Test
    public void versionsComeFromNativeCoreAndCocosFolder() throws Exception {
        start("");
        BugoSDK bugo = BugoSDK.getInstance();
        assertEquals("1.0", bugo.nativeGetVersion());
        assertEquals(1, bugo.nativeGetBaelineCode());
        assertEquals("1.0.0", bugo.nativeGetResourceVersion());
        assertEquals("3.0.0", Cocos.getVersion());
        assertEquals("ddl", bugo.getChannel());
    }
}
