/*
 * Provides the Android-only functions that Lua calls: the update check through the remote service,
 * download status, the installed package list, whether a channel store link is usable, opening or
 * fetching an app, and the system downloads view. Results use the same status-code arrays as the
 * other modules. isChannelLink and openApp parse the same JSON keys. Both branch on the same
 * channel strings and vendor checks, so a change to one usually needs a matching change in the
 * other. openApp falls back in steps: launch if installed, else a store, deep link or launcher,
 * else a download, else a tip. Downloads go through downloadApk, which reuses an existing download
 * for the same URL.
 */
package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadManager;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.util.LuaTableUtil;
import com.netease.bugo.sdk.util.NetworkUtil;
import com.netease.bugo.sdk.util.VendorUtil;
import com.netease.bugo.sdk.util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * Android通用模块
 */
public class CommonAndroid implements ICommonAndroid {

    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final int SIZE = 1024 * 4;


    /**
     * 更新
     */
    @Override
    public Object[] channelUpdate() {
        try {
            // Asks the remote service to run "checkUpdate" with no arguments. A RemoteException is
            // logged and returned as -1.
            SdkFacade.getInstance().getRemoteService().invoke("checkUpdate", null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1, "远程调用失败"};
        }
        return new Object[]{0, null};
    }

    /**
     * 下载状态
     *
     * @param id - 传入下载id
     */
    @Override
    public Object[] downloadStatus(long id) {
        // A known id returns true, then status, progress, downloaded bytes, total bytes and local
        // path. An unknown id returns only false, so Lua must check the third element before
        // reading further.
        DownloadManager.DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(id);
        if (downloadInfo != null) {
            return new Object[]{0, null, true,
                    downloadInfo.status, downloadInfo.progress, downloadInfo.downloadedBytes, downloadInfo.totalSizeBytes, downloadInfo.localPath};
        } else {
            return new Object[]{0, null, false};
        }
    }

    @Override
    public Object[] getinstalledPackagesAsync(final LuaObject callback, final Object ctx) {
        // subscribeOn(io) runs the package query on an io thread. observeOn(mainThread) then
        // delivers the list, and so the Lua callback, on the main thread.
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> e) throws Exception {
                // Runs the package query on an io thread and emits the whole list as a single
                // item. LuaTableUtil then converts it into a table on the callback's own Lua
                // state.
                ArrayList<String> list = AppUtil.getInstalledPackages(BugoSDK.getInstance().getContext());
                e.onNext(list);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> strings) throws Exception {
                        SdkFacade.getInstance().callLua(callback, ctx, new Object[]{LuaTableUtil.toLuaTable(callback.getLuaState(), strings)});
                    }
                });
        return new Object[]{0, null};
    }

    /**
     * 是否有渠道跳转应用
     *
     * @return false 无此应用, true 有此应用
     */
    @Override
    public Object[] isChannelLink(String json) {
        String deepLink = null;
        String wapLink = null;
        JSONObject jsonObject = null;
        // channelStatus stays 0 when the key is missing or the JSON cannot be parsed, because the
        // parse error is only printed. Malformed input therefore takes the non-1 branch.
        int channelStatus = 0;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("deep_link")) {
                deepLink = jsonObject.getString("deep_link");
            }
            if (jsonObject.has("wap_link")) {
                wapLink = jsonObject.getString("wap_link");
            }
            if (jsonObject.has("channel_status")) {
                channelStatus = jsonObject.getInt("channel_status");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // When the status is not 1, no store app is looked up. The two named channels and the two
        // vendor checks give true, and anything else falls through to false. Example: status 0 on
        // an unmatched vendor gives false.
        if (channelStatus != 1) {
            if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                return new Object[]{0, null, true};
            }
            if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                return new Object[]{0, null, true};
            }
            if (VendorUtil.isHuawei()) {
                return new Object[]{0, null, true};
            }
            if (VendorUtil.isStoreOnlyVendor()) {
                return new Object[]{0, null, true};
            }
        } else {
            // With status 1, the first channel and the vendor-specific branches answer whether a
            // particular store package has a launch intent. getLaunchIntentForPackage returns null
            // when the package is missing or has no launcher activity.
            Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();


                if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                    String packageName = "cn.dream.android.appstore";
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    return new Object[]{0, null, intent != null};
                }
                if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                    return new Object[]{0, null, true};
                }
                if (VendorUtil.isHuawei()) {
                    return new Object[]{0, null, true};
                }
                if (VendorUtil.isStoreOnlyVendor()) {
                    return new Object[]{0, null, true};
                }

                if (VendorUtil.isXiaomi()) {
                    String packageName = "com.xiaomi.market";
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    return new Object[]{0, null, intent != null};

                } else if (VendorUtil.isVivo()) {
                    String packageName = "com.bbk.appstore";
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    return new Object[]{0, null, intent != null};

                } else if (VendorUtil.isOppo()) {
                    // The last vendor branch prefers the first store package when it is installed,
                    // and otherwise tests the second package name.
                    if (AppUtil.isAppInstalled(context, "com.heytap.market")) {
                        String packageName = "com.heytap.market";
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        return new Object[]{0, null, intent != null};
                    } else {
                        String packageName = "com.oppo.market";
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        return new Object[]{0, null, intent != null};
                    }
                }
            } else {
                // A missing context gives -101, with false as the third element.
                return new Object[]{-101, "no context existed", false};
            }
        }

        return new Object[]{0, null, false};
    }

    /**
     * 获取本地应用是否存在
     */
    @Override
    public Object[] isPackageInstalled(String packageName) {
        // A null or empty name gives -1 with no third element.
        if (TextUtils.isEmpty(packageName)) {
            return new Object[]{-1, "empty package name"};
        }
        Context context = BugoSDK.getInstance().getContext();
        return new Object[]{0,null,AppUtil.isAppInstalled(context,packageName)};
    }

    @Override
    public Object[] openApp(final String requestUrl, String packageName, String downloadUrl, final String cachePath, String extraData) {
        String deepLink = null;
        String wapLink = null;
        int channelStatus = 0;

        Log.e("lua", "openGame for android");
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // An installed app is launched directly and the method ends at the final return with
            // 0. The new-task flag is needed because the context may not be an Activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                //================参数处理
                //先判断网络
                if (NetworkUtil.getNetworkType(context) == 0) {
                    SdkFacade.getInstance().getUi().showTip(null, "当前网络异常，请检查后重试", 2);
                    return new Object[]{0, null, 0};
                }

                JSONObject jsonObject = null;
                try {
                    // Parse failures leave the links null and channelStatus 0, which selects the
                    // non-1 branch.
                    jsonObject = new JSONObject(extraData);
                    if (jsonObject.has("deep_link")) {
                        deepLink = jsonObject.getString("deep_link");
                    }
                    if (jsonObject.has("wap_link")) {
                        wapLink = jsonObject.getString("wap_link");
                    }
                    if (jsonObject.has("channel_status")) {
                        channelStatus = jsonObject.getInt("channel_status");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                Log.v("openGame", "deeplink:" + deepLink);
                Log.v("openGame", "waplink:" + wapLink);
                Log.v("openGame", "channel_status:" + channelStatus);
                Log.v("openGame", "channel:" + BugoSDK.getInstance().getChannel() + "(" + BugoSDK.getInstance().getChannel().length());
                //相对应渠道设备启动相对应应用
                if (channelStatus != 1) {
                    //====channel_status != 1====
                    if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                        SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                    } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                        SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                    } else if (VendorUtil.isHuawei()) {
                        SdkFacade.getInstance().getUi().showTip2(null, "华为市场审核中，敬请期待", 2, 3500);
                    } else {
                        if (VendorUtil.isStoreOnlyVendor() || TextUtils.isEmpty(downloadUrl)) {
                            SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                        } else {
                            //进行APP下载
                            long downloadId = downloadApk(context, requestUrl, packageName, downloadUrl, cachePath);
                            return new Object[]{0, null, downloadId};
                        }
                    }
                } else {
                    //====channel_status = 1====
                    if ("readboy".equals(BugoSDK.getInstance().getChannel())) {
                        if (!AppUtil.openChannelMarket(context, requestUrl, packageName)) {
                            SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                        }
                    } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                        Log.v("open", "youxuepai");
                        if (!AppUtil.openChannelLauncher(context, requestUrl, packageName)) {
                            Log.v("youxuepai", "跳转失败");
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                //进行APP下载
                                long downloadId = downloadApk(context, requestUrl, packageName, downloadUrl, cachePath);
                                return new Object[]{0, null, downloadId};
                            } else {
                                SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                            }
                        }
                    } else if (VendorUtil.isHuawei()) {
                        // The deep-link path needs both links to be non-empty. openDeepLink always
                        // starts an activity, so this path never falls back to a download.
                        if (!TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(wapLink)) {
                            openDeepLink(context, requestUrl, deepLink, wapLink);
                        } else if (!AppUtil.openAppStore(context, requestUrl, packageName, false)) {
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                //进行APP下载
                                long downloadId = downloadApk(context, requestUrl, packageName, downloadUrl, cachePath);
                                return new Object[]{0, null, downloadId};
                            } else {
                                SdkFacade.getInstance().getUi().showTip2(null, "华为市场审核中，敬请期待", 2, 3500);
                            }
                        }
                    } else if (VendorUtil.isStoreOnlyVendor()) {
                        if (!AppUtil.openAppStore(context, requestUrl, packageName, true)) {
                            SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                        }
                    } else {
                        //其他渠道
                        Log.v("open", "其他渠道");
                        if (!AppUtil.openAppStore(context, requestUrl, packageName, false)) {
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                //进行APP下载
                                long downloadId = downloadApk(context, requestUrl, packageName, downloadUrl, cachePath);
                                return new Object[]{0, null, downloadId};
                            } else {
                                SdkFacade.getInstance().getUi().showTip(null, "敬请期待", 2);
                            }
                        }
                    }
                }
                // A third element of 0 means no download was started: the app was redirected or a
                // tip was shown. Otherwise the download id is returned earlier.
                return new Object[]{0, null, 0};
            }
        } else {
            return new Object[]{-101, "no context existed"};
        }
        return new Object[]{0, null, 0};
    }

    private long downloadApk(Context context, String requestUrl, String packageName, String downloadUrl, String cachePath) {
        Log.v("openGame", "downloadApk");
        // findDownloadId returns 0 when no download exists for this URL. Only then is a new
        // download started and "download_log" reported. An existing id is returned as it is, so
        // repeated calls for the same URL reuse one download.
        long downloadId = DownloadManager.getInstance().findDownloadId(downloadUrl);
        if (downloadId == 0) {
            downloadId = DownloadManager.getInstance().startDownload(context, downloadUrl, cachePath);
            //统计回传 下载日志统计
            SdkFacade.getInstance().reportStat("download_log", new Object[]{requestUrl, packageName, cachePath, downloadUrl});

            Log.v("openGame", "download_id=" + downloadId);
        }
        return downloadId;
    }

    /**
     * 打开deep link，无法解析时改为打开wap link
     *
     * @return true 已发起跳转
     */
    private boolean openDeepLink(Context context, String requestUrl, String deepLink, String wapLink) {
        Log.v("openGame", "openDeepLink");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        // resolveActivity checks whether any app handles the deep link. If none does, the same
        // intent is reused with the wap link and started without that check. Both branches report
        // "market_log" and return true.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            SdkFacade.getInstance().reportStat("market_log", new Object[]{requestUrl});
            return true;
        } else {
            intent.setData(Uri.parse(wapLink));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            SdkFacade.getInstance().reportStat("market_log", new Object[]{requestUrl});
            return true;
        }

    }


    /**
     * 查看已下载列表/文件管理
     */
    @Override
    public Object[] viewDownloads() {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // Opens the system downloads view when something resolves the action, and otherwise
            // shows a tip. Both cases return {0, null}; only a missing context gives -101.
            Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
            if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                SdkFacade.getInstance().getUi().showTip(null, "呀，跳转失败了！", 2);
            }
        } else {
            return new Object[]{-101, "no context existed"};
        }
        return new Object[]{0, null};
    }
}
