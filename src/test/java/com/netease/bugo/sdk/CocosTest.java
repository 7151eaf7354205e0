/*
 * Tests the Cocos side of the SDK: the Lua Cocos module opening or reaching CocosActivity, the
 * activity's start-up engine calls, engine-to-SDK calls through CocosBridge, and UI commands
 * addressed by view id. The engine never runs; each test reads the messages logged under the
 * Cocos2dxLuaJavaBridge tag and compares them as strings. The LUA snippet puts Cocos calls behind
 * global paths so callLua can reach them, and record passes each result back to the host as an
 * event string.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.cocos.CocosBridge;
import com.netease.bugo.sdk.module.ModuleRegistry;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class CocosTest extends SdkTest {
    /**
     * Each handler records what showScene or sendEvent returns, so the host sees results such as
     * "1 0 nil".
     */
    static final String LUA = "_G['/scene'] = function(name, extra) record(Cocos:showScene(name, extra)) end\n"
            + "_G['/event'] = function(name, extra) record(Cocos:sendEvent(name, extra)) end\n";

    /**
     * Collects the message text for one tag from Robolectric's captured log, in logged order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> engineCalls() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    /**
     * getNextStartedActivity consumes the intent the SDK last started; the activity is then built
     * from it and taken through setup.
     */
    private ActivityController<CocosActivity> openCocos() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CocosActivity.class, intent).setup();
    }

    @Test
    public void sceneAndEventStartTheActivityOrReachIt() throws Exception {
        reset();
        // With fresh singletons and no activity, sendEvent's first result is -101.
        assertEquals(-101, new Cocos().sendEvent("e", "{}")[0]);
        start(LUA);
        SdkFacade.getInstance().callLua("/scene", new Object[]{"home", "{\"a\":1}"});
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra(Cocos.PARAM_SCENE_NAME));
        assertEquals("{\"a\":1}", intent.getStringExtra(Cocos.PARAM_SCENE_EXTRA));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(CocosActivity.class, intent).setup();
        SdkFacade.getInstance().callLua("/event", new Object[]{"tap", "{}"});
        // Once the activity exists, the event reaches it directly and no further activity is
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[1 0 nil, 1 0 nil]", events.subList(1, 3).toString());
        // The extra's fields are merged with the event name, so "{}" leaves only event.
        assertEquals("callLuaGlobalFunctionWithString sendEvent {\"event\":\"tap\"}",
                engineCalls().get(engineCalls().size() - 1));
    }

    @Test
    public void activityInitsEngineThenReplaysIntent() throws Exception {
        reset();
        // A version file containing 2.5 under files/cocos is expected back as cocosVersion 3.2.5
        // in the initCocos call.
        File cocos = new File(app.getFilesDir(), "cocos");
        cocos.mkdirs();
        try (FileWriter writer = new FileWriter(new File(cocos, "version"))) {
            writer.write("2.5");
        }
        start(LUA);
        SdkFacade.getInstance().callLua("/scene", new Object[]{"home", "{\"a\":1}"});
        ActivityController<CocosActivity> first = openCocos();
        // Setup gives exactly four engine calls: initBugoConfig, initCocos, then showScene
        // replaying the intent, with its extra merged next to sceneName; the fourth call isn't
        // checked.
        List<String> calls = engineCalls();
        assertTrue(calls.get(0).endsWith("\"channel\":\"ddl\",\"event\":\"initBugoConfig\"}"));
        assertTrue(calls.get(1).endsWith("\"cocosVersion\":\"3.2.5\",\"event\":\"initCocos\"}"));
        assertEquals("callLuaGlobalFunctionWithString showScene {\"a\":1,\"sceneName\":\"home\"}", calls.get(2));
        assertEquals(4, calls.size());
        // The last four search paths are the ccr and ccs folders under files/cocos, then two
        // relative resource roots.
        List<String> paths = Cocos2dxHelper.searchPaths;
        assertEquals("[" + cocos + "/ccr, " + cocos + "/ccs, cocos_res, cocos_src]",
                paths.subList(paths.size() - 4, paths.size()).toString());

        // An extra that isn't JSON is dropped and only the event name is sent; the back press
        // sends goBack to the engine.
        SdkFacade.getInstance().callLua("/event", new Object[]{"ping", "not json"});
        first.get().onBackPressed();
        assertEquals("[sendEvent {\"event\":\"ping\"}, sendEvent {\"event\":\"goBack\"}]",
                engineCalls().subList(4, 6).toString().replace("callLuaGlobalFunctionWithString ", ""));
        // A null extra also leaves only the event name, and a second activity built from a bare
        // intent holding just a scene name replays showScene with sceneName alone.
        SdkFacade.getInstance().callLua("/event", new Object[]{"pong", null});
        ActivityController<CocosActivity> second = Robolectric.buildActivity(CocosActivity.class,
                new Intent().putExtra(Cocos.PARAM_SCENE_NAME, "menu")).setup();
        assertTrue(engineCalls().contains("callLuaGlobalFunctionWithString sendEvent {\"event\":\"pong\"}"));
        assertTrue(engineCalls().contains("callLuaGlobalFunctionWithString showScene {\"sceneName\":\"menu\"}"));
        // Destroying the older activity must leave the singleton and the UI view with the newer
        // one; only destroying the current activity clears the view.
        first.pause().stop().destroy();
        assertSame(second.get(), CocosActivity.getInstance());
        assertTrue(SdkFacade.getInstance().getUi().hasView());
        second.pause().stop().destroy();
        assertFalse(SdkFacade.getInstance().getUi().hasView());
    }

    /**
     * Registered as the Pay module; pay appends each converted argument in order, so the test can
     * check how the '::'-joined string was split and typed.
     */
    public static class Pay {
        final List<Object> args = new ArrayList<>();

        public void pay(boolean paid, int count, float price, String item) {
            args.add(paid);
            args.add(count);
            args.add(price);
            args.add(item);
        }
    }

    @Test
    public void engineLuaCallsModulesAndLuaCore() throws Exception {
        start("_G['/cocos/x'] = function(...) record(...) end\n");
        Robolectric.buildActivity(CocosActivity.class).setup();
        Pay pay = new Pay();
        ModuleRegistry.getInstance().register("Pay", pay);
        CocosBridge.callSdkNative("Pay", "pay", "true::3::1.5::a::b", "Z::I::F::S");
        // An unknown module is only logged under CocosBridge; the call doesn't throw and the test
        // goes on.
        CocosBridge.callSdkNative("Nope", "pay", "", "S");
        CocosBridge.callSdkLua("/cocos/x", "2::b", "I::S");
        // The answer comes back through callLuaFunctionWithString with the same id 5 and a fixed
        // reply.
        CocosBridge.callSdkLuaAsync(5, "x");
        assertEquals("[true, 3, 1.5, a::b]", pay.args.toString());
        assertTrue(logs("CocosBridge").contains("callSdkNative, cannot find module: Nope"));
        assertEquals("1 Cocos9527 2 b", events.get(1));
        assertEquals("callLuaFunctionWithString 5 data from java", engineCalls().get(engineCalls().size() - 1));
    }

    @Test
    public void uiCommandsReachTheViewById() throws Exception {
        // Lua sends UI commands to CocosActivity's view id; the unknown id 'nope' is answered with
        // -101 and "view is not found".
        start("_G['/ui'] = function(vid)\n"
                + "  record(UI:getStatus(vid))\n"
                + "  record(UI:showLoading('nope', 'x'))\n"
                + "  record(UI:sendEvent(vid, 'e', '{}'))\n"
                + "  UI:showTip(vid, 'short', 1)\n"
                + "  UI:showTip2(nil, 'long', 2, 3500)\n"
                + "  record(UI:goBack(vid))\n"
                + "end\n");
        CocosActivity activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        SdkFacade.getInstance().callLua("/ui", new Object[]{CocosActivity.COCOS_VID});
        // showTip and showTip2 record nothing, so the four entries come from getStatus,
        // showLoading, sendEvent and goBack.
        assertEquals("[1 0 nil 0, 1 -101 view is not found, 1 0 nil, 1 0 nil]", events.subList(1, 5).toString());
        assertTrue(engineCalls().contains("callLuaGlobalFunctionWithString sendEvent {\"event\":\"e\"}"));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Duration 1 maps to a short toast and 2 to a long one; showTip2 still shows its toast
        // when the view is nil.
        assertEquals(Toast.LENGTH_SHORT, toasts.get(0).getDuration());
        assertEquals(Toast.LENGTH_LONG, toasts.get(1).getDuration());
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        // goBack finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
