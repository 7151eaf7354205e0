package com.netease.bugo.sdk;

import com.netease.bugo.sdk.BackgroundService;
import com.netease.bugo.sdk.IpcCallback;
import com.netease.bugo.sdk.IpcChannel;

interface IpcService {
    void updatePushToken(String token);
    void setStartInfo(String startInfo);
    void test(String message);
    void parentCenter();
    void init(BackgroundService callback, IpcChannel channel);
    void autoLogin(IpcCallback callback);
    void call(String extra, String channel, IpcCallback callback);
    void gotoMarketWithCallback(String name, IpcCallback callback);
    void auth(int type, IpcCallback callback);
    void gotoMarket();
    void updateActivityStatus(int status);
}
