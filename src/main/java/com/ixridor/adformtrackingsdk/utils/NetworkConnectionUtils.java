/*
 * Sorts the device's active network into unavailable, mobile data, Wi-Fi or other through the
 * platform connectivity service, and exposes only a yes/no availability check publicly.
 * NetworkStatus also maps these states to and from small integer codes.
 */
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionUtils {

    private static NetworkStatus getCurrentNetworkStatus(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, or one that is neither connected nor connecting, counts as
        // UNAVAILABLE; this check also keeps the later getType calls away from a null reference.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // All five mobile sub-types, such as the dial-up and MMS ones, count as DATA_NETWORK;
            // any connected type other than these and Wi-Fi falls through to OTHER.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                return NetworkStatus.DATA_NETWORK;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkStatus.WIFI;
            } else {
                return NetworkStatus.OTHER;
            }
        } else {
            return NetworkStatus.UNAVAILABLE;
        }
    }


    public static boolean isAvailable(Context context) {
        // A null context returns false before the connectivity service is looked up.
        return context != null && (getCurrentNetworkStatus(context) != NetworkStatus.UNAVAILABLE);
    }


    public enum NetworkStatus {
        UNAVAILABLE(0),
        DATA_NETWORK(1),
        WIFI(2),
        OTHER(3);

        int value;

        NetworkStatus(int value) {
            this.value = value;
        }

        public static NetworkStatus parseInt(int value) {
            switch (value) {
                case 0:
                    return NetworkStatus.UNAVAILABLE;
                case 1:
                    return NetworkStatus.DATA_NETWORK;
                case 2:
                    return NetworkStatus.WIFI;
                case 3:
                    return NetworkStatus.OTHER;
                // Any unknown code, such as 7 or -1, maps to UNAVAILABLE instead of throwing.
                default:
                    return NetworkStatus.UNAVAILABLE;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
