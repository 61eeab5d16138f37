/*
 * Drives EgyxosActivity through Robolectric's lifecycle and checks what it does. Setup keeps the
 * screen on, queues the Adform install page and then the start page, and pushes an openScreen
 * event to Tag Manager, seen through the stub DataLayer's log. It also sets the immersive
 * system-UI flags, and pause adds a deactivate event. The second test checks timing: volume keys
 * and regained window focus reapply the flags after exactly 500 ms of main-looper time, and losing
 * focus does not.
 */
package it.solladex.egyxos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixridor.adformtrackingsdk.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EgyxosActivityTest {

    /**
     * The exact visibility value the activity is expected to apply; tests compare the decor view's
     * flags to it with equals, not a bit test.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Before
    public void newProcess() throws Exception {
        Sdk.restart();
    }

    @Test
    public void createAndResumeStartTrackingAndPushTheOpenScreenEvent() throws Exception {
        ActivityController<EgyxosActivity> controller = Robolectric.buildActivity(EgyxosActivity.class).setup();
        EgyxosActivity activity = controller.get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Sdk.page first holds the MOBILE_APP_INSTALL page, and only after Sdk.pageLoaded does it
        // hold the MOBILE_APP_START page.
        assertTrue(Sdk.page().contains("\"event\": \"MOBILE_APP_INSTALL\""));
        Sdk.pageLoaded();
        String start = Sdk.page();
        assertTrue(start.contains("\"event\": \"MOBILE_APP_START\""));
        assertTrue(start.contains("\"application_package_name\": \"it.solladex.egyxos\""));
        assertTrue(start.contains("adf.post(316124,\"null|Start\", adfJson);"));
        // This message comes from the DataLayer stub, which logs each pushEvent under the
        // GoogleTagManager tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleTagManager").stream()
                .anyMatch(log -> log.msg.equals("pushEvent openScreen {screenName=splash}")));
        assertEquals(IMMERSIVE_FLAGS, activity.getWindow().getDecorView().getSystemUiVisibility());

        controller.pause();
        // Pausing must append fb_mobile_deactivate_app as the newest event.
        assertEquals("fb_mobile_deactivate_app", Sdk.events().get(Sdk.events().size() - 1).getEventName());
    }

    @Test
    public void volumeKeysAndRegainedFocusHideTheBarsAfter500ms() {
        EgyxosActivity activity = Robolectric.buildActivity(EgyxosActivity.class).setup().get();
        View decorView = activity.getWindow().getDecorView();
        // Idling first runs what setup posted, so the timing checks below start from an empty
        // queue.
        shadowOf(Looper.getMainLooper()).idle();

        decorView.setSystemUiVisibility(0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // At 499 ms the flags are still cleared and at 500 ms they are back, so the hide is posted
        // with a 500 ms delay rather than run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, decorView.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(IMMERSIVE_FLAGS, decorView.getSystemUiVisibility());

        decorView.setSystemUiVisibility(0);
        // Losing focus schedules nothing: a full second later the flags are still 0.
        activity.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, decorView.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, decorView.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(IMMERSIVE_FLAGS, decorView.getSystemUiVisibility());
    }
}
