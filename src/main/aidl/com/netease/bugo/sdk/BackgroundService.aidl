package com.netease.bugo.sdk;

interface BackgroundService {
    void onEvent(int event, String message);
    void stop();
}
