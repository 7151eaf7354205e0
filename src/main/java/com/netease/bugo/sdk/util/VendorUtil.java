/*
 * Compares Build.MANUFACTURER, ignoring case, against a fixed set of makers and maps the first
 * match to that maker's app-market package name, or to null when nothing matches.
 */
package com.netease.bugo.sdk.util;

import android.os.Build;

/**
 * The device's maker and its app market.
 */
public class VendorUtil {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Makers whose devices install apps from their own market only.
     */
    public static boolean isStoreOnlyVendor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The checks run in order against exact maker names, so a device gets at most one store; any
     * other maker gives null, and so does a null MANUFACTURER, since equalsIgnoreCase(null) is
     * false.
     */
    public static String getStorePackage() {
        if (isHuawei()) {
            return "com.huawei.appmarket";
        } else if (isXiaomi()) {
            return "com.xiaomi.market";
        } else if (isVivo()) {
            return "com.bbk.appstore";
        } else if (isOppo()) {
            return "com.heytap.market";
        } else if (isStoreOnlyVendor()) {
            return "com.hihonor.appmarket";
        }
        return null;
    }
}
