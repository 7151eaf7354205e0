/*
 * Connects the device gravity sensor to a Lua callback. The constructor looks up the sensor once
 * through the SDK context. enableAsync stores the callback and registers this object as the
 * listener. onSensorChanged forwards each reading, and disable clears the callback and
 * unregisters.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IGravity;

import org.keplerproject.luajava.LuaObject;

/**
 * 重力模块
 */
public class Gravity implements SensorEventListener, IGravity {

    private SdkFacade.LuaCallback mLuaCallback;
    private SensorManager mSensorManager;
    private Sensor mGravitySensor;

    /**
     * With no SDK context, both the manager and the sensor stay null, so enableAsync later reports
     * not supported.
     */
    public Gravity() {
        if (BugoSDK.getInstance().getContext() == null) {
            return;
        }
        mSensorManager = (SensorManager) BugoSDK.getInstance().getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
    }

    @Override
    public Object[] disable() {
        mLuaCallback = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Results start with a status code and a message; 0 with null means success.
        return new Object[]{0, null};
    }

    @Override
    public Object[] enableAsync(LuaObject callback, Object ctx) {
        mLuaCallback = new SdkFacade.LuaCallback(ctx, callback);
        // The callback is stored before this check. On a device without the sensor it is kept but
        // never called, and the -9 result is returned instead.
        if (mGravitySensor != null) {
            mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            return new Object[]{0, null};
        }
        return new Object[]{-9, "not supported"};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are dropped. mLuaCallback is null after disable, so
        // readings that arrive late are dropped too.
        if (event.sensor.getType() != Sensor.TYPE_GRAVITY) {
            return;
        }
        if (mLuaCallback != null) {
            // Passes the three axis values, followed by the event timestamp in nanoseconds.
            mLuaCallback.call(new Object[]{event.values[0], event.values[1], event.values[2], event.timestamp});
        }
    }

}
