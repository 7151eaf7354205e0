package com.netease.bugo.sdk;

interface IpcCallback {
    void onResult(String result);
}
