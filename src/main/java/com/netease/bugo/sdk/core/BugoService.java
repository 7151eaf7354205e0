/*
 * Bound service that exposes the SDK to another process through an IPC binder. The client must
 * call init first: it stores the client's callback and channel, then starts the SDK on the main
 * thread. Other binder methods forward straight into SDK modules and return results through the
 * client's IpcCallback. The SDK's event handler relays each event back through the stored
 * callback. onDestroy releases the module lifecycle.
 */
package com.netease.bugo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.IpcCallback;
import com.netease.bugo.sdk.IpcService;
import com.netease.bugo.sdk.BackgroundService;
import com.netease.bugo.sdk.IpcChannel;
import com.netease.bugo.sdk.SdkFacade;
import com.netease.bugo.sdk.module.ModuleLifecycle;
import com.netease.bugo.sdk.module.ModuleRegistry;
import com.netease.bugo.sdk.login.LoginCallback;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

/**
 * Bound service exposing the SDK over IPC. Binder methods run on binder threads; only init and
 * updateActivityStatus hop to the main looper.
 */
public class BugoService extends Service {
    /**
     * Set by the binder's init. Both the SDK event handler and startSdk report through it.
     */
    BackgroundService eventCallback;
    IpcChannel ipcChannel;
    IpcService.Stub binder = new IpcService.Stub() {
        @Override
        public void updatePushToken(String token) throws RemoteException {
            Log.e("point", "==========updatePushToken============");
            SdkFacade.getInstance().getCommon().setPushToken(token);
            // Besides being stored in the common module, the token is passed to the Lua handler
            // "/push/updateToken".
            SdkFacade.getInstance().callLua("/push/updateToken", new String[]{token});

        }

        @Override
        public void setStartInfo(String startInfo) throws RemoteException {
            SdkFacade.getInstance().getCommon().setStartInfo(startInfo);
        }

        @Override
        public void test(String message) throws RemoteException {
            SdkFacade.getInstance().callLua("test", new Object[]{message});
        }


        @Override
        public void parentCenter() throws RemoteException {
            SdkFacade.getInstance().getGame().parentCenter();
        }

        @Override
        public void init(BackgroundService callback, IpcChannel channel) throws RemoteException {
            eventCallback = callback;
            ipcChannel = channel;

            // Setup is posted to the main thread, so init returns to the client before the SDK is
            // started.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startSdk();
                }
            });
        }

        @Override
        public void autoLogin(IpcCallback callback) throws RemoteException {
            SdkFacade.getInstance().getGame().autoLogin(new LoginCallback() {
                @Override
                public void onSuccess(String sdkToken) {
                    try {
                        // Results are mapped to fixed codes: success carries the token as data,
                        // cancel gives 1002, and any failure gives 1001 with its own code and
                        // message dropped.
                        callback.onResult(ResultFactory.fromData(sdkToken));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        callback.onResult(ResultFactory.fromCode(1002));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    try {
                        callback.onResult(ResultFactory.fromCode(1001));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void call(String extra, String channel, IpcCallback callback) throws RemoteException {
            // A null callback is passed as null rather than wrapped, so the game module receives
            // no BugoCallback.
            SdkFacade.getInstance().getGame().call(extra, channel, callback != null ? new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    try {
                        callback.onResult(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } : null);
        }

        @Override
        public void gotoMarketWithCallback(String name, IpcCallback callback) throws RemoteException {
            SdkFacade.getInstance().getGame().gotoMarket(name, callback != null ? new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    try {
                        callback.onResult(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } : null);
        }

        @Override
        public void auth(int type, final IpcCallback callback) throws RemoteException {
            // Unlike call and gotoMarketWithCallback, this wraps the callback without a null
            // check.
            SdkFacade.getInstance().getGame().auth(type, new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    try {
                        callback.onResult(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void gotoMarket() throws RemoteException {
            SdkFacade.getInstance().getGame().gotoMarket();
        }

        @Override
        public void updateActivityStatus(final int status) throws RemoteException {
            Log.e("IPC", "updateActivityStatus " + status);
            // The started-activity list and Lua are only touched on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BugoSDK.getInstance().setActivityStatus(status);
                }
            });

        }
    };

    /**
     * The order matters: BugoSDK.init comes first, then the module lifecycle and registry, then
     * the IPC links, and only then SdkFacade.init. This way the facade can use the IPC channel and
     * callback from its own init.
     */
    private void startSdk() {
        BugoConfig config = new BugoConfig(this);
        BugoSDK.getInstance().init(config);
        ModuleLifecycle.getInstance().init(config);
        ModuleRegistry.getInstance().init(config);

        SdkFacade.getInstance().setIpc(this.eventCallback, this.ipcChannel);
        SdkFacade.getInstance().init(config, new BugoEventHandler() {
            // Events raised before the client supplies a callback are dropped by the null check.
            @Override
            public void onEvent(int event, String resMsg) {
                if (eventCallback != null) {
                    try {
                        eventCallback.onEvent(event, resMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        try {
            // Event -100 signals that setup has finished and carries AssetsManager's root path.
            // This call has no null check, unlike the event handler above.
            eventCallback.onEvent(-100, AssetsManager.getInstance().getRoot());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("IPC", "BugoService onDestroy");
        // Only the module lifecycle is released; the BugoSDK singleton and its lifecycle callbacks
        // remain in place.
        ModuleLifecycle.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("IPC", "onUnbind");
        return super.onUnbind(intent);
    }
}
