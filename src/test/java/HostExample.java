/*
 * Drives the SDK end to end under Robolectric, as a host app would. It creates BugoService, wraps
 * its binder in an IpcService proxy and calls init with two host callbacks that only print what
 * the SDK sends. Draining the main looper then lets any work the SDK posted there run before the
 * Cocos module is fetched from ModuleRegistry. showScene leaves a started-activity intent, which
 * the test reads back and uses to build a CocosActivity. Last, it prints the engine calls logged
 * under the bridge tag.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.bugo.sdk.BackgroundService;
import com.netease.bugo.sdk.IpcCallback;
import com.netease.bugo.sdk.IpcChannel;
import com.netease.bugo.sdk.IpcService;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.lua.interfaces.ICocos;
import com.netease.bugo.sdk.module.ModuleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: a host game app's part, run with `mvn -q test -Dtest=HostExample`. It binds the SDK's
 * service, starts it over the binder, then asks for a Cocos scene and opens the activity it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BugoService service = Robolectric.buildService(BugoService.class).create().get();
        // The IBinder from onBind is wrapped by the AIDL stub, so every call goes through the
        // IpcService interface.
        IpcService sdk = IpcService.Stub.asInterface(service.onBind(new Intent(app, BugoService.class)));
        sdk.init(new BackgroundService.Stub() {
            @Override
            public void onEvent(int event, String message) {
                System.out.println("host got event " + event + ": " + message);
            }

            @Override
            public void stop() {
                System.out.println("host asked to stop");
            }
        }, new IpcChannel.Stub() {
            @Override
            public void invoke(String method, String params, IpcCallback callback) {
                System.out.println("host asked to " + method);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        ICocos cocos = (ICocos) ModuleRegistry.getInstance().get("Cocos");
        System.out.println("showScene home: " + Arrays.toString(cocos.showScene("home", "{\"from\":\"host\"}")));
        // This is the intent showScene asked to start; if nothing was started it is null, and the
        // next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("SDK started " + intent.getComponent().getClassName());
        Robolectric.buildActivity(CocosActivity.class, intent).setup();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            System.out.println("engine: " + item.msg);
        }
    }
}
