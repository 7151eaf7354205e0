// A stand-in for the crash-report client's AndroidCrashHandler (not the real one): its server is
// not here, so nothing is sent; an uncaught exception calls the callback, then the handler before.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();

    private final MyPostEntity postEntity = new MyPostEntity();
    private final NetworkUtils networkUtils = new NetworkUtils();
    private MyCrashCallBack callBack;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public NetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public void startCrashHandle(Context context) {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            callBack.crashCallBack();
            if (before != null) {
                before.uncaughtException(t, e);
            }
        });
    }

    // The post entity's params plus the stack trace under "stack".
    public Map<String, String> getExceptionInfo(Throwable e) {
        Map<String, String> info = new HashMap<>(postEntity.params);
        info.put("stack", Log.getStackTraceString(e));
        return info;
    }

    public class NetworkUtils {
        public MyPostEntity getDefaultPostEntity() {
            return postEntity;
        }
    }
}
