/*
 * Collects app and device attributes from an Android Context, plus a caller-supplied advertising
 * id, into fields that the getters expose. populateDefaultParameters has to run before the getters
 * return anything but field defaults (null, false, 0). getExtInfo packs the format tag, package
 * name, version code and version name into a positional JSON array.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;

import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class DefaultParameters {

    public static final String SDK_VALUE = "android";
    /**
     * Format tag that getExtInfo always places at index 0 of its array.
     */
    public static final String EXTRA_APP_EVENTS_INFO_FORMAT_VERSION = "a1";

    protected boolean advertisingIdEnabled;
    protected String advertisingId;
    protected String sdk;
    protected String applicationPackageName;
    protected boolean applicationTrackingEnabled;
    protected String[] urlSchemes;
    protected String bundleVersion;
    protected int bundleShortVersion;
    protected String attributionId;
    protected long created;
    protected String ui;


    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public String getAttributionId() {
        return attributionId;
    }


    public int getBundleShortVersion() {
        return bundleShortVersion;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public long getCreated() {
        return created;
    }

    /**
     * Positions are fixed: tag, package name, version code as a number, version name. For example,
     * code 12 and name "1.2.0" give ["a1", <package>, 12, "1.2.0"]. A reader that goes by index
     * breaks if this order changes.
     */
    public JSONArray getExtInfo() {
        JSONArray extInfo = new JSONArray();
        extInfo.put(EXTRA_APP_EVENTS_INFO_FORMAT_VERSION);
        extInfo.put(applicationPackageName);
        extInfo.put(bundleShortVersion);
        extInfo.put(bundleVersion);
        return extInfo;
    }


    public String getSdk() {
        return sdk;
    }

    public String getUi() {
        return ui;
    }

    public String[] getUrlSchemes() {
        return urlSchemes;
    }

    public boolean isAdvertisingIdEnabled() {
        return advertisingIdEnabled;
    }

    public boolean isApplicationTrackingEnabled() {
        return applicationTrackingEnabled;
    }


    /**
     * A null context makes this a no-op, and every field keeps its previous value. Otherwise every
     * field except urlSchemes is overwritten, so calling it again refreshes created and ui.
     */
    public void populateDefaultParameters(Context context, String adId) {
        if (context != null) {
            this.sdk = SDK_VALUE;
            this.applicationTrackingEnabled = true;
            this.attributionId = Utils.getAttributionId(context);
            // Wall-clock milliseconds since the epoch, taken at the moment of population.
            this.created = new Date().getTime();
            this.ui = Utils.getActivityName(context);
            this.advertisingId = adId;
            // The flag follows the argument: a null adId gives false, and any non-null id, even an
            // empty one, gives true.
            this.advertisingIdEnabled = adId != null;
            this.applicationPackageName = Utils.getPackageName(context);
            this.bundleVersion = Utils.getAppVersionName(context);
            this.bundleShortVersion = Utils.getAppVersionCode(context);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" while urlSchemes has not been assigned.
        return new StringBuilder()
                .append("DefaultParameters{")
                .append(", advertisingIdEnabled=")
                .append(advertisingIdEnabled)
                .append(", sdk='")
                .append(sdk)
                .append("'")
                .append(", applicationPackageName='")
                .append(applicationPackageName)
                .append("'")
                .append(", applicationTrackingEnabled=")
                .append(applicationTrackingEnabled)
                .append(", urlSchemes=")
                .append(Arrays.toString(urlSchemes))
                .append(", bundleVersion='")
                .append(bundleVersion)
                .append("'")
                .append(", bundleShortVersion='")
                .append(bundleShortVersion)
                .append("'")
                .append(", attributionId='")
                .append(attributionId)
                .append("'").append(", created=")
                .append(created).append(", ui='")
                .append(ui)
                .append("'}")
                .toString();
    }
}
