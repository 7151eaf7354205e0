/*
 * Tests CommonAndroid, the object Lua sees as Common1, against Robolectric's package manager,
 * toasts, download manager and network shadow. Each case forces the SDK channel by reflection and
 * the device maker through ShadowBuild, installs packages or registers resolvable intents, then
 * compares the outcome as one compact string. The row tables and check pack a whole case into a
 * single string, so many channel and maker combinations share one assertion path. The text after
 * the bar is built from the returned value, the started intent, the latest toast and the host
 * events, in that order.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.RemoteException;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.common.CommonAndroid;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class CommonAndroidTest extends SdkTest {
    /**
     * The stat paths record what the SDK reports for market and download opens; /t and /l run
     * package queries from Lua and record their results.
     */
    static final String LUA = "_G['/stat/market_log'] = function(u) record('m', u) end\n"
            + "_G['/stat/download_log'] = function(...) record('d', ...) end\n"
            + "_G['/t'] = function(p) record(Common1:isPackageInstalled(p)) end\n"
            + "_G['/l'] = function()\n"
            + "  Common1:getinstalledPackagesAsync(function(c, t) record(c, #t, t[1], t[2]) end, 'c') end\n";
    private CommonAndroid common;

    @Before
    public void setUp() throws Exception {
        start(LUA);
        // Events logged during start are cleared, so each test sees only its own.
        common = SdkFacade.getInstance().getCommon1();
        events.clear();
    }

    @Test
    public void installedAppsReachLua() {
        // Installed without a launcher activity, yet isPackageInstalled still reports it as true.
        install("com.game", false);
        for (String p : new String[]{"com.game", "com.none", ""}) {
            SdkFacade.getInstance().callLua("/t", new Object[]{p});
        }
        List<Runnable> io = new ArrayList<>();
        // Work sent to the io scheduler is queued in a list instead of run, so the test decides
        // when the background step happens.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        try {
            SdkFacade.getInstance().callLua("/l", null);
            idle();
            // The list is copied first, so a task that queues more work doesn't change the list
            // being walked.
            new ArrayList<>(io).forEach(Runnable::run);
            assertEquals(3, events.size()); // the io side reaches no Lua
            // This second drain delivers the result on the main looper, which gives the fourth
            // event.
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // An empty name gives -1 with a message; the async list callback gets its context 'c', a
        // count of 2, and the SDK's own package listed before com.game.
        assertEquals("[1 0 nil true, 1 0 nil false, 1 -1 empty package name, 1 c 2 com.netease.bugo.sdk com.game]",
                events.toString());
    }

    @Test
    public void channelLinkFollowsEachChannelAndVendor() {
        // Each row holds channel, maker, channel_status, a package to install ('-' for none, a
        // trailing * for no launcher) and the expected third result of isChannelLink.
        String[] rows = {"ddl Google 0 - false", "readboy Google x - true", "youxuepai Google 0 - true",
                "ddl HUAWEI 0 - true", "ddl HONOR 0 - true", "readboy HUAWEI 1 - false", "youxuepai Google 1 - true",
                "ddl HUAWEI 1 - true", "ddl HONOR 1 - true", "ddl vivo 1 - false", "ddl Google 1 - false",
                "ddl OPPO 1 com.oppo.market true", "ddl Xiaomi 1 com.xiaomi.market true",
                "ddl OPPO 1 com.heytap.market* false"};
        for (String row : rows) {
            String[] c = row.split(" ");
            on(c[0], c[1]);
            if (!c[3].equals("-")) {
                install(c[3].replace("*", ""), !c[3].endsWith("*"));
            }
            // The row text is the assertion message, so a failure names its case.
            assertEquals(row, c[4], String.valueOf(common.isChannelLink("{channel_status:" + c[2] + "}")[2]));
        }
    }

    @Test
    public void openAppFollowsEachChannelAndVendor() {
        // soon and hw are expected outcomes where nothing opens and only a toast shows; dl is the
        // tail for a started download, completed by the url suffix and a closing bracket.
        String soon = "0 - 敬请期待 []", hw = "0 - 华为市场审核中，敬请期待 []";
        String dl = " - null [1 d r com.game /c/a.apk http://d/", links = "1,deep_link:'app://x',wap_link:'http://w'";
        String market = " market://details?id=com.game null [1 m r]";
        // Before any intent resolves, no row can open a market or a deep link: each shows a toast
        // or starts a download, and the last row opens its wap_link.
        check("readboy Google x 1|" + soon, "youxuepai Google 0 -|" + soon, "ddl HUAWEI 0 1|" + hw,
                "ddl HONOR 0 1|" + soon, "readboy Google 1 1|" + soon, "youxuepai Google 1 -|" + soon,
                "youxuepai Google 1 2|0" + dl + "2]", "ddl HUAWEI 1,deep_link:'app://x' -|" + hw,
                "ddl HUAWEI 1 3|1" + dl + "3]", "ddl HONOR 1 4|" + soon, "ddl Google 1 -|" + soon,
                "ddl Google 1 5|2" + dl + "5]", "ddl HUAWEI " + links + " -|0 null http://w null [1 m r]");
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("app://x")));
        for (String store : new String[]{null, "cn.dream.android.appstore", "com.hihonor.appmarket"}) {
            resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.game")).setPackage(store));
        }
        check("ddl HUAWEI " + links + " -|0 null app://x null [1 m r]",
                "readboy Google 1 -|0 cn.dream.android.appstore" + market, "youxuepai Google 1 6|0 null" + market,
                "ddl HUAWEI 1 6|0 null" + market, "ddl HONOR 1 -|0 com.hihonor.appmarket" + market,
                "ddl Google 1 6|0 null" + market);
        // With no active network, the open is refused with a toast and no download starts.
        shadowOf(service.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check("ddl Google 1 6|0 - 当前网络异常，请检查后重试 []");
        // With the game installed and launchable, openApp starts it by package and nothing else
        // happens.
        install("com.game", true);
        check("ddl Google 1 6|0 com.game null null []");
    }

    @Test
    public void downloadStartsOncePerUrlAndReportsStatus() {
        on("ddl", "Google");
        // Robolectric's first download id is 0, the SDK's "none"
        common.openApp("r", "p", "http://d/0", "/c/0.apk", "{}");
        events.clear();
        // openApp's third result is the download id.
        Supplier<Object> open = () -> common.openApp("r", "p", "http://d/a", "/c/a.apk", "{}")[2];
        Object id = open.get();
        // Opening the same url again returns the same id and logs no second download event.
        assertEquals(id, open.get());
        assertEquals("[1 d r p /c/a.apk http://d/a]", events.toString());
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowRequest shadow = Shadow.extract(shadowOf(manager).getRequest((Long) id));
        shadow.setStatus(DownloadManager.STATUS_RUNNING);
        shadow.setTotalSize(200);
        shadow.setBytesSoFar(50);
        // 50 of 200 bytes gives 25 (50 * 100 / 200), and 2 is the value of STATUS_RUNNING; an
        // unknown id gives false and nothing after it.
        assertEquals("[0, null, true, 2, 25, 50, 200, /c/a.apk]", Arrays.toString(common.downloadStatus((Long) id)));
        assertEquals("[0, null, false]", Arrays.toString(common.downloadStatus(99)));
        shadow.setStatus(DownloadManager.STATUS_FAILED);
        // After the failure, opening the same url starts a new download, which gets id 2.
        assertEquals(2L, open.get());
        common.viewDownloads();
        // While nothing resolves VIEW_DOWNLOADS, viewDownloads shows a toast instead of starting
        // an activity.
        assertEquals("呀，跳转失败了！", ShadowToast.getTextOfLatestToast());
        String view = "android.intent.action.VIEW_DOWNLOADS";
        resolve(new Intent(view));
        common.viewDownloads();
        assertEquals(view, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void channelUpdateReachesHostOrGivesMinusOne() {
        // channelUpdate invokes checkUpdate on the host channel and returns 0.
        assertEquals("[0, null]", Arrays.toString(common.channelUpdate()));
        assertEquals("[checkUpdate]", invoked.toString());
        // A channel that throws RemoteException makes channelUpdate return -1 with a message
        // instead of throwing.
        SdkFacade.getInstance().setIpc(host, new IpcChannel.Stub() {
            @Override
            public void invoke(String method, String params, IpcCallback callback) throws RemoteException {
                throw new RemoteException();
            }
        });
        assertEquals("[-1, 远程调用失败]", Arrays.toString(common.channelUpdate()));
    }

    private void on(String channel, String maker) {
        // Sets BugoSDK's private channel field by reflection; ShadowBuild sets the value that
        // Build.MANUFACTURER reads.
        ReflectionHelpers.setField(BugoSDK.getInstance(), "channel", channel);
        ShadowBuild.setManufacturer(maker);
    }

    private void check(String... rows) {
        for (String row : rows) {
            // The limit of 5 keeps everything after the bar, spaces included, as one piece of
            // expected text.
            String[] c = row.split("[ |]", 5);
            on(c[0], c[1]);
            // Events and toasts are reset for each row, so the expected string reflects only that
            // row.
            events.clear();
            ShadowToast.reset();
            // '-' means an empty download url; otherwise the url ends with the given suffix.
            String url = c[3].equals("-") ? "" : "http://d/" + c[3];
            Object[] r = common.openApp("r", "com.game", url, "/c/a.apk", "{channel_status:" + c[2] + "}");
            // Null when openApp started nothing, which is printed as '-'.
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(row, c[4], r[2] + " " + (i == null ? "-" : i.getPackage() + " " + i.getDataString()) + " "
                    + ShadowToast.getTextOfLatestToast() + " " + events);
        }
    }

    /**
     * Registers pkg as installed; with launcher set, a MAIN/LAUNCHER intent for it also resolves.
     */
    private void install(String pkg, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg));
        }
    }

    private void resolve(Intent intent) {
        // Registers a ResolveInfo with package "a", so queries for this intent find a match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "a";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
