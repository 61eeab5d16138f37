/*
 * Static helpers shared by the SDK: logging under one tag, package details read through one
 * PackageManager lookup, and the attribution id from an external content provider. Every lookup
 * turns failure into null or 0 instead of throwing.
 */
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    /**
     * The tests read logs by this tag.
     */
    private static final String TAG = "AdformTrackingSdk";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Only IOException is swallowed; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The simple class name of the context, e.g. "EgyxosActivity".
     */
    public static String getActivityName(Context context) {
        // With an application context this gives the application class name instead.
        return context.getClass().getSimpleName();
    }

    public static String getPackageName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.packageName : null;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package is not found, and VersionControl then stores 0 like any
        // other code.
        return info != null ? info.versionCode : 0;
    }

    /**
     * The attribution id that the Facebook app publishes, or null where no such provider answers.
     */
    public static String getAttributionId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI,
                    new String[]{ATTRIBUTION_ID_COLUMN_NAME}, null, null, null);
            // moveToFirst is false for an empty result, which also gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        } catch (Exception e) {
            // Any exception from the query or the read is logged at debug level only and gives
            // null.
            d("Attribution id not available: " + e);
            return null;
        } finally {
            // The finally block also runs on both early returns, so the cursor is closed on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetch no extra sections; the lookup is for this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e("Package not found: " + e.getMessage());
            return null;
        }
    }
}
