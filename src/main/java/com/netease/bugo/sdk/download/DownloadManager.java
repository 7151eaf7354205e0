/*
 * Wraps the system DownloadManager. startDownload queues a URL into a given file, findDownloadId
 * finds an earlier request for the same URL, and getDownloadInfo turns one request's row into a
 * DownloadInfo with a percent. The lookups use BugoSDK's context, while startDownload uses the
 * context its caller passes. The ids are the system's, and all three methods share them.
 */
package com.netease.bugo.sdk.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;

/**
 * App downloads through the system's download manager.
 */
public class DownloadManager {
    private static volatile DownloadManager instance = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * The system class is written fully qualified because it has the same simple name as this one.
     */
    private static android.app.DownloadManager systemManager(Context context) {
        return (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * @return the id of a download of url that has not failed, or 0
     */
    public long findDownloadId(String url) {
        // An unfiltered query returns every row visible to the app, so the search walks them in
        // cursor order and returns the first match.
        try (Cursor cursor = systemManager(BugoSDK.getInstance().getContext()).query(new android.app.DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                // The stored URI must equal url exactly; any status other than failed counts,
                // including pending, running, paused and successful.
                if (url.equals(cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_URI)))
                        && cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)) != android.app.DownloadManager.STATUS_FAILED) {
                    return cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
                }
            }
        }
        // 0 stands for no match, which includes an empty cursor.
        return 0;
    }

    public long startDownload(Context context, String url, String cachePath) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
        // The returned id is the one that findDownloadId and getDownloadInfo work with.
        request.setDestinationUri(Uri.fromFile(new File(cachePath)));
        return systemManager(context).enqueue(request);
    }

    public DownloadInfo getDownloadInfo(long id) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(id);
        try (Cursor cursor = systemManager(BugoSDK.getInstance().getContext()).query(query)) {
            // An unknown or removed id gives no row, and so null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            info.downloadedBytes = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            info.totalSizeBytes = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // A whole percent rounded down, e.g. 512 of 2048 bytes gives 25; a total of 0 or below
            // gives 0 instead of dividing.
            info.progress = info.totalSizeBytes > 0 ? (int) (info.downloadedBytes * 100 / info.totalSizeBytes) : 0;
            String localUri = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI));
            // Only the path of the local file URI is kept, and it stays null while the system
            // reports none.
            info.localPath = localUri == null ? null : Uri.parse(localUri).getPath();
            return info;
        }
    }

    /**
     * status holds the system's STATUS_ constant unchanged.
     */
    public static class DownloadInfo {
        public int status;
        public int progress;
        public long downloadedBytes;
        public long totalSizeBytes;
        public String localPath;
    }
}
