/*
 * start stores the Lua callback in a static field and launches this activity with the permissions
 * and texts as extras. onCreate either asks for the permissions at once or first shows a dialog
 * that cannot be dismissed. Every route ends in finishWith, which answers the callback once,
 * clears it and finishes. Only one request can be pending at a time, because a second start
 * replaces the stored callback.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.netease.bugo.sdk.SdkFacade;

/**
 * Translucent activity that asks for permissions and answers the Lua callback with {0} when all
 * are granted, else {-1}.
 */
public class TransRequestPermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RATIONALE = "rationale";
    private static final String EXTRA_TRANS_RATIONALE = "trans_rationale";
    private static final String EXTRA_MUST_NEED = "must_need";
    /**
     * Passed to requestPermissions; the result handler does not compare it.
     */
    private static final int REQUEST_CODE = 9527;

    /**
     * Set by start and read by the activity instance; finishWith clears it after its one answer.
     */
    private static SdkFacade.LuaCallback sCallback;

    public static void start(Context context, SdkFacade.LuaCallback callback, String[] permissions,
                             String rationale, String transRationale, boolean mustNeed) {
        sCallback = callback;
        Intent intent = new Intent(context, TransRequestPermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_RATIONALE, rationale);
        intent.putExtra(EXTRA_TRANS_RATIONALE, transRationale);
        intent.putExtra(EXTRA_MUST_NEED, mustNeed);
        // A non-Activity context, such as the application, needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        // A null or empty rationale skips the dialog.
        if (TextUtils.isEmpty(rationale)) {
            request();
            return;
        }
        // The rationale comes first: 确定 asks for the permissions, 取消 denies them.
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TRANS_RATIONALE))
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(false);
                    }
                })
                .show();
    }

    private void request() {
        // The array comes from the extras that start set; ActivityCompat delivers the answer to
        // onRequestPermissionsResult on this activity.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result counts as a denial; e.g. {GRANTED, DENIED} gives false and {GRANTED,
        // GRANTED} gives true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finishWith(granted);
    }

    /**
     * A denial of what the game must have opens the app's settings page.
     */
    private void finishWith(boolean granted) {
        // Settings open only for a denial with must_need set, and the callback below still gets
        // -1.
        if (!granted && getIntent().getBooleanExtra(EXTRA_MUST_NEED, false)) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        }
        if (sCallback != null) {
            // Lua gets ctx first and then 0 or -1, through SdkFacade's callback form of callLua.
            sCallback.call(new Object[]{granted ? 0 : -1});
            // Cleared so that the same callback cannot be answered twice.
            sCallback = null;
        }
        // The activity finishes after every answer, whether a grant or a denial.
        finish();
    }
}
