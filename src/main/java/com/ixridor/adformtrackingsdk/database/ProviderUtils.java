package com.ixridor.adformtrackingsdk.database;

import android.net.Uri;

public class ProviderUtils {

    /**
     * Set by AdformContentProvider.onCreate from the string resource
     * adform_content_provider_authorities.
     */
    public static String AUTHORITY;

    /**
     * Before AUTHORITY is set, string concatenation puts the text null in the authority.
     */
    public static Uri getUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }
}
