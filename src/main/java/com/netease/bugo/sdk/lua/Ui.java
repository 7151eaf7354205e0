/*
 * Holds views registered under string ids and turns Lua's commands into calls on the matching
 * UiHost. Each command returns an array whose first two items are a code and a message. Success
 * gives {0, null}, an unknown id gives {-101, "view is not found"}, and getStatus adds the status
 * as a third item. Tips need no registered view and fall back to the SDK context.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.UiHost;
import com.netease.bugo.sdk.ui.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * UI模块: the views registered by id, and the commands sent to them.
 */
public class Ui {

    /**
     * One host per id; a second addView under the same id replaces the first.
     */
    private final Map<String, UiHost> views = new HashMap<>();

    public void addView(String vid, UiHost host) {
        views.put(vid, host);
    }

    /**
     * Only the host registered under vid is removed.
     */
    public void removeView(String vid, UiHost host) {
        // Compared by identity, so an old host cannot remove a newer one under its id; e.g. after
        // adding A and then B under v1, removeView(v1, A) keeps B.
        if (views.get(vid) == host) {
            views.remove(vid);
        }
    }

    /**
     * True while at least one id is registered.
     */
    public boolean hasView() {
        return !views.isEmpty();
    }

    public Object[] showLoading(String vid, String message) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        host.showLoading(message);
        return new Object[]{0, null};
    }

    public Object[] closeLoading(String vid) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        host.closeLoading();
        return new Object[]{0, null};
    }

    public Object[] getStatus(String vid) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        // The host's status is returned as the third item.
        return new Object[]{0, null, host.getStatus()};
    }

    public Object[] close(String vid) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        host.close();
        return new Object[]{0, null};
    }

    public Object[] goBack(String vid) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        host.goBack();
        return new Object[]{0, null};
    }

    public Object[] sendEvent(String vid, String event, String extra) {
        UiHost host = views.get(vid);
        if (host == null) {
            return viewNotFound();
        }
        host.sendEvent(event, extra);
        return new Object[]{0, null};
    }

    public Object[] showTip(String vid, String text, int position) {
        // Always reports success; an unknown vid only changes which context shows the tip.
        Toast.make(tipContext(vid), text, position).show(android.widget.Toast.LENGTH_SHORT);
        return new Object[]{0, null};
    }

    public Object[] showTip2(String vid, String text, int position, int duration) {
        Toast.make(tipContext(vid), text, position)
                .show(duration >= 3500 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT);
        return new Object[]{0, null};
    }

    /**
     * The view's own context when it is one, else the SDK context.
     */
    private Context tipContext(String vid) {
        UiHost host = views.get(vid);
        // e.g. a host that is an Activity gives that Activity, while an unregistered vid or a host
        // that is not a Context gives BugoSDK's context.
        return host instanceof Context ? (Context) host : BugoSDK.getInstance().getContext();
    }

    private Object[] viewNotFound() {
        // Shared by every command whose vid has no host.
        return new Object[]{-101, "view is not found"};
    }
}
