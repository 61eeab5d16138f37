/*
 * Sets up EgyxosActivity, sends every page the SDK holds through Sdk.sendAll and prints how many
 * were sent. Pausing the activity afterwards adds the deactivate event.
 */
package it.solladex.egyxos;

import com.ixridor.adformtrackingsdk.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs EgyxosActivity under Robolectric, the device's stand-in, and does only the
 * host's part. Run it with: mvn -B test -Dtest=EgyxosStart
 */
@RunWith(RobolectricTestRunner.class)
public class EgyxosStart {

    @Test
    public void start() throws Exception {
        ActivityController<EgyxosActivity> controller = Robolectric.buildActivity(EgyxosActivity.class).setup();
        // The WebView runs no JavaScript here: each page's onload is played by calling contentLoaded.
        System.out.println("EgyxosStart: " + Sdk.sendAll() + " pages sent");
        controller.pause();
    }
}
