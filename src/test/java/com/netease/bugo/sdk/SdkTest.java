/*
 * Base for the SDK tests. start swaps in fresh singletons, writes the Lua core with the record
 * prelude, creates BugoService under Robolectric, binds it, calls init with recording host
 * callbacks and drains the main looper. Host events collect in events as "id message" strings and
 * IPC method names in invoked, so subclasses can assert on plain lists.
 */
package com.netease.bugo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.module.ModuleRegistry;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK as a host app does: binds BugoService and calls init over the binder. The test's
 * Lua core (main.lua under the assets root) plays the part of the SDK's own; record(...) reports
 * a call back to the host as event 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Joins every argument, nils included, through tostring into one space-separated message;
     * select('#') counts trailing nils that the # operator could miss.
     */
    static final String PRELUDE = "function record(...)\n"
            + "  local parts = {}\n"
            + "  for i = 1, select('#', ...) do parts[i] = tostring((select(i, ...))) end\n"
            + "  Game:sendEvent(1, table.concat(parts, ' '))\n"
            + "end\n";

    protected final List<String> events = new ArrayList<>();
    protected final List<String> invoked = new ArrayList<>();
    protected boolean stopped;
    protected IpcService sdk;
    protected ServiceController<BugoService> service;
    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Host side of the service: each event is appended as "event message", and stop only sets the
     * flag.
     */
    protected final BackgroundService.Stub host = new BackgroundService.Stub() {
        @Override
        public void onEvent(int event, String message) {
            events.add(event + " " + message);
        }

        @Override
        public void stop() {
            stopped = true;
        }
    };

    /**
     * Records each method name and never calls the callback back.
     */
    protected final IpcChannel.Stub channel = new IpcChannel.Stub() {
        @Override
        public void invoke(String method, String params, IpcCallback callback) {
            invoked.add(method);
        }
    };

    /** The singletons live as long as the shared sandbox: each test starts from new ones. */
    protected static void reset() throws Exception {
        // Each type's private static instance is replaced with a new object from its private
        // no-arg constructor, so both must exist under those names.
        for (Class<?> type : new Class<?>[]{BugoSDK.class, ModuleRegistry.class, CocosManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
        // The activity's static instance is cleared too, so no earlier test's activity stays
        // reachable.
        CocosActivity.sInstance = null;
    }

    protected IpcService start(String lua) throws Exception {
        reset();
        File root = new File(app.getFilesDir(), "bugo");
        root.mkdirs();
        // main.lua must be written before the service is created and init runs.
        try (FileWriter writer = new FileWriter(new File(root, "main.lua"))) {
            writer.write(PRELUDE + lua);
        }
        service = Robolectric.buildService(BugoService.class).create();
        sdk = IpcService.Stub.asInterface(service.get().onBind(new Intent()));
        sdk.init(host, channel);
        // Drains the main looper so any work init posted there finishes before the test continues.
        idle();
        return sdk;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
