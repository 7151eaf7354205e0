/*
 * The commands a view must handle for Ui, which looks hosts up by id and calls these methods.
 */
package com.netease.bugo.sdk.ui;

/**
 * A view that the UI module commands by its id.
 */
public interface UiHost {
    void showLoading(String message);

    void closeLoading();

    int getStatus();

    void close();

    void goBack();

    void sendEvent(String event, String extra);
}
