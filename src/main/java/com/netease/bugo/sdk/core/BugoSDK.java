/*
 * Process-wide SDK core: a static block loads the native library, and init wires up the native
 * context, the resource managers, channel data, app metadata and a crash handler. When given an
 * Application, init also registers activity lifecycle callbacks. Those callbacks keep a list of
 * started activities and the resumed one, and keep the screen on while an activity is started.
 * After each relevant change they call refreshBackgroundStatus, which reports the app's foreground
 * state to the game module from that list, the UI host and an externally set activity status. init
 * runs at most once, through one eagerly created instance.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.activity.BugoActivity;
import com.netease.bugo.sdk.ui.cleanup.ActivityCleaner;
import com.netease.bugo.sdk.web.CacheManager;

import java.util.ArrayList;
import java.util.Map;

public class BugoSDK {
    /**
     * True only if System.loadLibrary succeeded. On failure the error is logged and swallowed, and
     * the native methods below cannot be used.
     */
    public static final boolean libraryLoaded;

    private static String channelKeyName = "ddl";
    private static String extraKeyName = "scei";

    static {
        boolean loaded = false;
        try {
            System.loadLibrary("bugosdk");
            loaded = true;
            Log.d("bugo", "static initializer: load bugosdk success");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        libraryLoaded = loaded;
    }

    private boolean initialized = false;
    private boolean adEnabled = false;
    private Context context;
    private String channel;
    private int screenDirection;

    private String extraChannel;

    public String sdkVersion = "0.0.0";


    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static volatile BugoSDK instance = new BugoSDK();

    /**
     * Started activities, with the most recently started at index 0. Entries are added in
     * onActivityStarted and removed in onActivityStopped.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    ActivityTracker activityTracker = new ActivityTracker();

    /**
     * Starts at 1. Only the value 0 lets refreshBackgroundStatus report status 2.
     */
    private int activityStatus = 1;

    public void setActivityStatus(int status) {
        // Refreshes only on an actual change, so repeating the same status does nothing.
        if (activityStatus != status) {
            activityStatus = status;
            refreshBackgroundStatus();
        }
    }

    private BugoSDK() {
        Log.e("magic", "android magic 20200330");
    }

    public static BugoSDK getInstance() {
        return instance;
    }

    private static final Object lock = new Object();

    @MainThread
    public void init(BugoConfig config) {
        // Returns with nothing set up when there is no application context, so a later call with a
        // valid config can still initialize.
        if (config.getAppContext() == null) {
            return;
        }

        // initialized is set only at the very end, so an exception midway leaves it false and a
        // later call runs the whole sequence again.
        if (initialized) {
            return;
        }

        screenDirection = config.getScreenDirection();
        context = config.getContext();
        // The native side gets the context, its AssetManager and the app id and key before any
        // manager is initialized.
        nativeSetContext(context, context.getAssets(), config.getAppId(), config.getAppKey());

        CacheManager.getInstance().init();
        BundleManager.getInstance().init();
        AssetsManager.getInstance().init();
        CocosManager.getInstance().init();
        // Runs after AssetsManager.init because the font path is built from AssetsManager's root.
        FontManager.getInstance().loadFont(AssetsManager.getInstance().getRoot() + "/fnt/fzltyjt_zc.ttf");

        //init channel
        channel = WalleChannelReader.getChannel(context, channelKeyName);
        extraChannel = WalleChannelReader.get(context, extraKeyName);
        // The config receives the channel read from the APK through Walle; the extra channel is
        // only kept on this object.
        config.updateChannel(channel);
        Log.v("channel", "channel:" + channel + "  extra:" + extraChannel);


        //init version
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // getString yields null if BUGO_SDK is absent, and that null then replaces the
                // "0.0.0" default. getBoolean yields false if BUGO_AD is absent.
                sdkVersion = applicationInfo.metaData.getString("BUGO_SDK");
                adEnabled = applicationInfo.metaData.getBoolean("BUGO_AD");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v("ad", "AdVersion=" + adEnabled);


        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyPostEntity postEntity = crashHandler.getNetworkUtils().getDefaultPostEntity();
        crashHandler.setCallBack(new MyCrashCallBack() {
            @Override
            public void crashCallBack() {
                Log.e("appdump", "捕捉到错误啦");
                Map<String, String> errorMap = crashHandler.getExceptionInfo(new Exception());
                for (Map.Entry<String, String> entry : errorMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    System.out.println("[TRACE]错误异常 Key = " + key + ", Value = " + value);
                }
            }
        });
        postEntity.setParam("project", "YOUR_PROJECT_ID");
        postEntity.setParam("appkey", "YOUR_CRASH_APP_KEY");
        // Combines both versions. For example, sdkVersion "1.0.0" with native version "2" gives
        // "1.0.0(2)".
        postEntity.setParam("client_v", sdkVersion + "(" + getInstance().nativeGetVersion() + ")");
        crashHandler.startCrashHandle(context);

        // Without an Application, no callbacks are registered, so activities stays empty and
        // currentActivity stays null.
        if (config.getAppContext() instanceof Application) {
            ((Application) config.getAppContext())
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            Log.v("ui_nav", "onActivityCreated:" + activity.getClass().getCanonicalName());
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            refreshBackgroundStatus();
                            Log.v("ui_nav", "onActivityDestroyed:" + activity.getClass().getCanonicalName());
                            ActivityCleaner.clean(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            Log.v("ui_nav", "onActivityPaused:" + activity.getClass().getCanonicalName());

                            // The field is cleared only if the paused activity is still the
                            // current one, so a later resume by another activity is not undone.
                            if (currentActivity == activity) {
                                currentActivity = null;
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            currentActivity = activity;
                            refreshBackgroundStatus();
                            Log.v("ui_nav", "onActivityResumed:" + activity.getClass().getCanonicalName());
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            Log.v("ui_nav", "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            Log.v("ui_nav", "onActivityStarted:" + activity.getClass().getCanonicalName());
                            // Keep-screen-on lasts while the activity is started;
                            // onActivityDestroyed clears it.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            activities.add(0, activity);

                            // The tracker is applied on every start; refreshActivities reapplies
                            // it to activities already started.
                            activityTracker.apply(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            Log.v("ui_nav", "onActivityStopped:" + activity.getClass().getCanonicalName());
                            // Removal comes before the refresh so the stopped activity no longer
                            // counts as foreground.
                            activities.remove(activity);
                            refreshBackgroundStatus();
                        }

                    });
        }

        initialized = true;
    }

    public void refreshActivities(boolean adEnabled, int free_android_product_id) {
        // Only when the tracker reports a change are the started activities revisited, skipping
        // those already finishing.
        if (activityTracker.update(adEnabled, free_android_product_id)) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    activityTracker.apply(activity);
                }
            }
        }
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * finish is called on every started activity, the newest first.
     */
    public void finishAllActivities() {
        if (activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtraChannel() {
        return extraChannel;
    }

    public int getScreenDirection() {
        return screenDirection;
    }

    private native void nativeSetContext(Object context, Object assets, String appID, String appKey);

    public native String nativeGetVersion();
    public native int nativeGetBaelineCode();
    public native String nativeGetResourceVersion();

    /**
     * Three outcomes. Status 2 means no started activity and an activity status of 0. Status 1
     * means no non-finishing BugoActivity and no view in the UI host. Status 0 covers every other
     * case.
     */
    public void refreshBackgroundStatus() {
        if (activities.isEmpty() && activityStatus == 0) {
            SdkFacade.getInstance().getGame().updateBackgroundStatus(2);
        } else {
            boolean hasFullActivity = false;
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if(activity instanceof BugoActivity) {
                    if(!activity.isFinishing()) {
                        hasFullActivity = true;
                    }
                }
            }

            // For example, with one started activity that is not a BugoActivity and no UI host
            // view, the result is 1; adding a UI host view makes it 0.
            if(!hasFullActivity && !SdkFacade.getInstance().getUi().hasView()) {
                SdkFacade.getInstance().getGame().updateBackgroundStatus(1);
            } else {
                SdkFacade.getInstance().getGame().updateBackgroundStatus(0);
            }
        }
    }
}
