// A stand-in for the crash-report client's MyCrashCallBack (not the real one).
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
