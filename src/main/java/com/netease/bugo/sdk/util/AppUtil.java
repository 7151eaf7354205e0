/*
 * Static helpers over the package manager: checking one package, listing all installed package
 * names, and opening an app's market page. The three market openers differ only in the store
 * package they pin, and all go through openMarket. openMarket sends a market_log stat to Lua only
 * when a market actually opens.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.netease.bugo.sdk.SdkFacade;

import java.util.ArrayList;

/**
 * Installed apps and the markets that show them.
 */
public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info; a missing package throws NameNotFoundException,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // Collects only the names, in the order the package manager returns them.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * The app's page in the channel's own market.
     */
    public static boolean openChannelMarket(Context context, String requestUrl, String packageName) {
        return openMarket(context, requestUrl, packageName, "cn.dream.android.appstore");
    }

    /**
     * The app's page in whatever opens market links.
     */
    public static boolean openChannelLauncher(Context context, String requestUrl, String packageName) {
        return openMarket(context, requestUrl, packageName, null);
    }

    public static boolean openAppStore(Context context, String requestUrl, String packageName, boolean vendorStore) {
        // With vendorStore false any market may handle the link, the same as openChannelLauncher.
        return openMarket(context, requestUrl, packageName, vendorStore ? VendorUtil.getStorePackage() : null);
    }

    /**
     * @param storePackage the market app to open it in, or null for any
     * @return whether a market was opened
     */
    private static boolean openMarket(Context context, String requestUrl, String packageName, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A null package leaves the intent implicit, so any app that handles market links may take
        // it, while a set package limits it to that one app.
        intent.setPackage(storePackage);
        // When no activity matches, it returns false before starting anything or sending a stat.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The stat goes to the Lua path /stat/market_log with the request URL as its only
        // argument.
        SdkFacade.getInstance().reportStat("market_log", new Object[]{requestUrl});
        return true;
    }
}
