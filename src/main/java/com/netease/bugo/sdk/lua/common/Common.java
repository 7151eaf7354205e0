/*
 * Implements the general utilities that Lua calls: clipboard, store and URL launching, permission
 * checks and requests, asset lookup, delayed callbacks and process shutdown. Each call returns an
 * Object array whose first element is a status code, 0 for success or negative for an error. The
 * second element is a message, and query calls add a result as the third element. Push token and
 * start info are held in fields that Java callers set and Lua reads back. The permission check and
 * the permission request both map a group number to a permission list through type2Permissions.
 * Async methods return at once and report later through SdkFacade.callLua.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.BackgroundService;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.ui.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

/**
 * 通用模块
 */
public class Common implements ICommon {

    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final int SIZE = 1024 * 4;

    /**
     * Written only through the setters and returned unchanged by the getters; until set, the
     * getters report null.
     */
    private String mPushToken;
    private String mStartInfo;

    @Override
    public Object[] shutdown() {
        try {
            // Any failure while stopping the background service is swallowed, so the activities
            // are still finished and the process still exits.
            BackgroundService backgroundService = SdkFacade.getInstance().getBackgroundService();
            if (backgroundService != null) {
                backgroundService.stop();
            }
        } catch (Exception e) {
        }
        BugoSDK.getInstance().finishAllActivities();
        System.exit(0);
        return new Object[]{0, null};
    }

    public void setPushToken(String token) {
        mPushToken = token;
    }

    public void setStartInfo(String info) {
        mStartInfo = info;
    }

    @Override
    public Object[] getStartInfo() {
        // An empty string is treated like an unset value; both give null as the third element.
        if (TextUtils.isEmpty(mStartInfo)) {
            return new Object[]{0, null, null};
        }
        return new Object[]{0, null, mStartInfo};
    }

    @Override
    public Object[] getPushToken() {
        if (TextUtils.isEmpty(mPushToken)) {
            return new Object[]{0, null, null};
        }
        return new Object[]{0, null, mPushToken};
    }

    @Override
    public Object[] copyText(String text) {
        // Empty or null text is rejected with -101 and leaves the clipboard untouched.
        if (!TextUtils.isEmpty(text)) {
            //将文本内容放到系统剪贴板里。
            ClipboardManager cm = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(cd);
        } else {
            return new Object[]{-101, "text is empty"};
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] pasteText() {
        ClipboardManager cm = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = cm.getPrimaryClip();
        String text = "";
        if (cd != null) {
            // Only the first clip item is read. coerceToText turns non-text items, such as a URI,
            // into text. An empty clipboard or empty text gives null as the third element.
            text = cd.getItemAt(0).coerceToText(BugoSDK.getInstance().getContext()).toString();
        }

        if (TextUtils.isEmpty(text)) {
            return new Object[]{0, null, null};
        }
        return new Object[]{0, null, text};
    }

    @Override
    public Object[] reportError(String message) {
        SdkFacade.reportError(message);
        return new Object[]{0, null};
    }

    @Override
    public Object[] rate(String lang) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a market: URI for the app's own package name. resolveActivity checks that some
        // installed app handles it before starting; if none does, a long toast is shown. Both
        // cases return an empty array.
        intent.setData(Uri.parse("market://details?id=" + BugoSDK.getInstance().getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        } else {
            Toast.make(BugoSDK.getInstance().getContext(), "哎呀，您的设备上没有应用市场呢", 0)
                    .show(android.widget.Toast.LENGTH_LONG);
        }
        return new Object[]{};
    }

    @Override
    public Object[] toUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity, and the SDK context may be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BugoSDK.getInstance().getContext().startActivity(intent);
        return new Object[]{};
    }


    /**
     * 是否开启相应权限
     *
     * @param permissionGroups - 0：设备信息、存储及网络权限，1：设备信息权限 2：存储权限 3：访问网络权限 4：定位权限
     * @return 是否已全部开启
     */
    @Override
    public Object[] isPermissionGranted(int permissionGroups) {
        // A group number outside 0..4 maps to an empty list, which isAllPermissionsGranted reports
        // as granted.
        String[] permissions = type2Permissions(permissionGroups);

        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            return new Object[]{0, null, isAllPermissionsGranted(permissions, context)};
        }
        return new Object[]{-101, "no context existed"};
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true. Example: for
     * group 2, with read granted and write denied, the result is false.
     */
    private boolean isAllPermissionsGranted(String[] permissions, Context context) {
        boolean ok = true;
        for (int i = 0; i < permissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ok = false;
                break;
            }
        }
        return ok;
    }

    /**
     * Group 0 combines groups 1, 2 and 3. INTERNET is a normal permission granted at install time,
     * so group 3 reads as granted whenever the manifest declares it.
     */
    private String[] type2Permissions(int permissionGroups) {
        String[] permissions = new String[]{};
        switch (permissionGroups) {
            case 0:
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET};
                break;
            case 1:
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                break;
            case 2:
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            case 3:
                permissions = new String[]{Manifest.permission.INTERNET};
                break;
            case 4:
                permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                break;
        }
        return permissions;
    }

    /**
     * 异步申请相应权限
     *
     * @param rationale            自定义权限提示语 用于解释为什么要申请相对应权限
     * @param permissionGroups     要申请的权限组 1：设备信息权限 2：存储权限 3：访问网络权限 4：定位权限
     * @param mustNeed             是否为强依赖
     */
    @Override
    public Object[] requestPermissionAsync(LuaObject callback, Object ctx, String rationale, int permissionGroups, boolean mustNeed) {

        // Prefers the current activity as the launch context for the permission screen, and falls
        // back to the application context when none is in front.
        Context currentActivity = BugoSDK.getInstance().getCurrentActivity();
        Context launchContext = currentActivity == null ? BugoSDK.getInstance().getContext() : currentActivity;
        if (launchContext != null) {
            String[] permissions = type2Permissions(permissionGroups);
            String transRationale;
            // Group 0 and any unlisted value reach default, which clears the list and the
            // rationale. The all-granted check then passes, and the callback gets {0} at once
            // without any request.
            switch (permissionGroups) {
                default:
                    permissions = new String[]{};
                    transRationale = null;
                    break;
                case 1:
                    transRationale = "开启权限";
                    break;
                case 2:
                    transRationale = "开启存储权限";
                    break;
                case 3:
                    transRationale = "开启网络权限";
                    break;
                case 4:
                    transRationale = "开启定位权限";
                    break;
            }
            // When something is missing, TransRequestPermissionsActivity receives the wrapped
            // callback and reports the result itself. Otherwise Lua is called right away with {0}.
            // Either way this method returns {0, null}, so the outcome arrives only through the
            // callback.
            if (!isAllPermissionsGranted(permissions, launchContext)) {
                Log.e("Permission", "申请权限 打开Activity" + permissionGroups);
                TransRequestPermissionsActivity.start(launchContext, new SdkFacade.LuaCallback(ctx, callback), permissions, rationale, transRationale, mustNeed);
            } else {
                Log.e("Permission", "申请权限" + permissionGroups);
                SdkFacade.getInstance().callLua(callback, ctx, new Object[]{0});
            }
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no activity existed"};
    }


    @Override
    public Object[] resourceIsExist(String path) {
        try {
            // Opens the asset and closes it at once, only to test that it exists. Any exception,
            // such as a missing file, gives false.
            BugoSDK.getInstance().getContext().getAssets().open(path).close();
        } catch (Exception e) {
            return new Object[]{0, null, false};
        }
        return new Object[]{0, null, true};
    }


    /**
     * 延迟执行回调函数
     *
     * @param duration 延迟时间 ms
     */
    @Override
    public Object[] delayAsync(final LuaObject callback, final Object ctx, long duration) {
        // Observable.timer emits once after the delay. observeOn moves the Lua call to the main
        // thread, and it is made with no arguments. The subscription is not kept, so the delay
        // cannot be cancelled from here.
        Observable.timer(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        SdkFacade.getInstance().callLua(callback, ctx, null);
                    }
                });
        return new Object[]{0, null};
    }
}
