package com.netease.bugo.sdk;

import com.netease.bugo.sdk.IpcCallback;

interface IpcChannel {
    void invoke(String method, String params, IpcCallback callback);
}
