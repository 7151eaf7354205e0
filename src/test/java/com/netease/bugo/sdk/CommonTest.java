/*
 * Tests the Common and Gravity Lua modules through a small Lua harness: /run loads and runs a code
 * string, cb records whatever a callback receives, and error_log records reported errors. The
 * permission tests drive TransRequestPermissionsActivity and its dialog by hand. The timer test
 * swaps the computation scheduler for a TestScheduler, so delays advance only when told to. Each
 * test compares the host's event strings in order.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class CommonTest extends SdkTest {
    static final String LUA = "_G['/run'] = function(code) load(code)() end\n"
            + "_G['/stat/error_log'] = function(m) record('error', m) end\n"
            + "function cb(...) record(...) end\n";

    private void run(String code) {
        SdkFacade.getInstance().callLua("/run", new Object[]{code});
    }

    /**
     * Opens the permission screen from the next started intent; a nonzero button is clicked on the
     * latest dialog, then the looper is drained so the answer reaches Lua.
     */
    private TransRequestPermissionsActivity screen(int button) {
        TransRequestPermissionsActivity a = Robolectric.buildActivity(TransRequestPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        if (button != 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        return a;
    }

    @Test
    public void gravityReadingsReachLuaUntilDisabled() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sm).addSensor(gravity);
        start(LUA);
        events.clear();
        run("record('on', Gravity:enableAsync(cb, 'g'))");
        // A gravity reading with timestamp 7 reaches cb as "g 1 2 9.5 7", while the accelerometer
        // reading below is ignored.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{1, 2, 9.5f}).setTimestamp(7).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{5, 5, 5}).build());
        run("record('off', Gravity:disable())");
        // After disable, gravity readings no longer reach Lua.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{3, 3, 3}).build());
        assertEquals("[1 on 0 nil, 1 g 1 2 9.5 7, 1 off 0 nil]", events.toString());
    }

    @Test
    public void gravityWithoutSensorIsNotSupported() throws Exception {
        start("record(Gravity:enableAsync(function() end, 'g'))");
        // Without a gravity sensor, enableAsync returns -9 and "not supported".
        assertEquals("1 -9 not supported", events.get(0));
    }

    @Test
    public void clipboardRoundTripsAndRefusesEmptyText() throws Exception {
        start("record(Common:pasteText()) record(Common:copyText('hi')) record(Common:copyText(''))"
                + " record(Common:pasteText())");
        // Pasting from an empty clipboard gives nil, copying '' is refused with -101, and a later
        // paste returns the copied text.
        assertEquals("[1 0 nil nil, 1 0 nil, 1 -101 text is empty, 1 0 nil hi]", events.subList(0, 4).toString());
    }

    @Test
    public void permissionsCheckedAndRequestScreenAnswers() throws Exception {
        start(LUA);
        events.clear();
        // With only READ_PHONE_STATE granted, id 1 checks true, id 2 false, and id 9 returns 0 nil
        // true.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        run("record(select(3, Common:isPermissionGranted(1)), select(3, Common:isPermissionGranted(2)),"
                + " Common:isPermissionGranted(9)) Common:requestPermissionAsync(cb, 'u', nil, 0, true)"
                + " Common:requestPermissionAsync(cb, 'n', 'why', 2, false)");
        // Request 'n' has a reason and shows a dialog; declining it answers -1 and starts nothing.
        screen(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        run("Common:requestPermissionAsync(cb, 'p', nil, 2, false)");
        TransRequestPermissionsActivity a = screen(0);
        // Id 2 asks for two permissions, with WRITE_EXTERNAL_STORAGE second; granting both answers
        // 0.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked[1]);
        a.onRequestPermissionsResult(9527, asked, new int[]{0, 0});
        run("Common:requestPermissionAsync(cb, 'r', 'why', 4, true)");
        a = screen(AlertDialog.BUTTON_POSITIVE);
        asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // After one denial on request 'r', -1 reaches Lua and the app's details settings screen is
        // started.
        a.onRequestPermissionsResult(9527, asked, new int[]{0, -1});
        assertEquals("[1 true false 0 nil true, 1 u 0, 1 n -1, 1 p 0, 1 r -1]", events.toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void rateToUrlAssetsDelayAndErrorReport() throws Exception {
        TestScheduler timer = new TestScheduler();
        // Delays run on the computation scheduler, here a TestScheduler, so time moves only
        // through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        try {
            start(LUA);
            events.clear();
            run("Common:rate('en') record(select(3, Common:resourceIsExist('bugo/fnt/fzltyjt_zc.ttf')),"
                    + " Common:resourceIsExist('bugo/none')) Common:delayAsync(cb, 'd', 1000) Common:reportError('boom')");
            // No market resolves yet, so rate shows a toast.
            assertEquals("哎呀，您的设备上没有应用市场呢", ShadowToast.getTextOfLatestToast());
            // At 999 ms the 1000 ms delay hasn't fired; one more ms fires it, once the looper
            // delivers the result.
            timer.advanceTimeBy(999, TimeUnit.MILLISECONDS);
            idle();
            // The bundled font exists and bugo/none doesn't, so the record reads true, then 0 nil
            // false.
            assertEquals("[1 true 0 nil false, 1 error boom]", events.toString());
            timer.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            idle();
            assertEquals("1 d", events.get(2));
            // Registering an activity for VIEW with the market scheme lets rate open the store.
            ComponentName market = new ComponentName("m", "m.Market");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("market");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
            run("Common:rate('en') Common:toUrl('https://x.cn/a')");
            assertEquals("https://x.cn/a", shadowOf(app).getNextStartedActivity().getDataString());
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
