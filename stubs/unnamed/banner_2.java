package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad banner service, which is not rebuilt here: it shows no ad.
 */
public class banner_2 {

    public static void showBanner(Activity activity) {
        Log.i("banner_2", "Ad banner stand-in: no ad shown for " + activity.getClass().getSimpleName());
    }
}
