/*
 * Drives the public static AdformTrackingSdk calls under Robolectric and checks the results
 * through Sdk: the queued points and events, the HTML the WebView receives, and the messages
 * logged. Each test starts with Sdk.restart, so the SDK's statics look like a new process. The
 * stored version code and saved queues remain for each test's own restarts.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixridor.adformtrackingsdk.TrackPoint.TrackType;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.general.AbstractHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdformTrackingSdkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Sdk.restart();
    }

    @Test
    public void startTrackingQueuesTheVersionPointThenStart() throws Exception {
        // No version code is stored yet, so DOWNLOAD is queued ahead of START, and the id comes
        // back as the string "316124".
        AdformTrackingSdk.startTracking(context, 316124);
        assertEquals(Arrays.asList(TrackType.DOWNLOAD, TrackType.START), types());
        assertEquals("316124", Sdk.queue().get(1).getTrackPointId());

        Sdk.restart();
        // The version code is the same again, so only START is queued.
        AdformTrackingSdk.startTracking(context, 316124);
        assertEquals(Arrays.asList(TrackType.START), types());

        Sdk.restart();
        // Raising the package's version code to 2 makes the next start queue UPDATE.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        AdformTrackingSdk.startTracking(context, 316124);
        assertEquals(Arrays.asList(TrackType.UPDATE, TrackType.START), types());
    }

    @Test
    public void pointSentAfterResumeCarriesTheNameAndParametersSetEarlier() throws Exception {
        // The page's post line shows this name without the parentheses and the exclamation mark,
        // joined to the section by "|".
        AdformTrackingSdk.setAppName("Egyxos (Run)!");
        AdformTrackingSdk.setParameters(new HashMap<>(Map.of("lang", "it", "level", "none")));
        AdformTrackingSdk.startTracking(context, 316124);
        AdformTrackingSdk.onResume(context);
        // The DOWNLOAD and START pages each get a simulated load.
        assertEquals(2, Sdk.sendAll());

        TrackPoint point = new TrackPoint(316124);
        point.setSectionName("Level 1");
        // Overrides the default level of none; lang still comes from the defaults.
        point.addParameter("level", "1");
        AdformTrackingSdk.sendTrackPoint(point);
        String page = Sdk.page();
        assertTrue(page.contains("\"event\": \"CUSTOM_APP_EVENT\""));
        assertTrue(page.contains("adf.post(316124,\"Egyxos Run|Level 1\", adfJson);"));
        assertTrue(page.contains("\"lang\": \"it\""));
        assertTrue(page.contains("\"level\": \"1\""));
        // The point stays queued until its page reports loaded.
        assertEquals(Arrays.asList(point), Sdk.queue());

        Sdk.pageLoaded();
        assertTrue(Sdk.queue().isEmpty());
    }

    @Test
    public void disabledSdkSendsNothingAndRefusesPoints() throws Exception {
        AdformTrackingSdk.startTracking(context, 316124);
        AdformTrackingSdk.onResume(context);
        // Disabling before the main looper runs the pending send leaves both points unsent.
        AdformTrackingSdk.setEnabled(false);
        AdformTrackingSdk.sendTrackPoint(regular("Menu"));
        // The second resume is refused and logged, not thrown.
        AdformTrackingSdk.onResume(context);

        assertNull(Sdk.page());
        assertEquals(Arrays.asList(TrackType.DOWNLOAD, TrackType.START), types());
        assertLogged("Error using sendTrackPoint:" + AbstractHandler.ERROR_DISABLED);
        assertLogged("Error using onResume:" + AbstractHandler.ERROR_DISABLED);
    }

    @Test
    public void badCallsAreLoggedNotThrown() throws Exception {
        // Before startTracking, every call is logged with ERROR_NO_HANDLER and nothing throws.
        AdformTrackingSdk.onPause();
        assertLogged("Error using onPause:" + AdformTrackingSdk.ERROR_NO_HANDLER);
        AdformTrackingSdk.sendTrackPoint(regular("Menu"));
        assertLogged("Error using sendTrackPoint:" + AdformTrackingSdk.ERROR_NO_HANDLER);
        AdformTrackingSdk.startTracking(null, 316124);
        assertLogged("Error using startTracking:" + AbstractHandler.ERROR_NO_CONTEXT);
        AdformTrackingSdk.startTracking(context, 0);
        assertLogged("Error using startTracking:" + AbstractHandler.ERROR_BAD_ID);

        AdformTrackingSdk.startTracking(context, 316124);
        AdformTrackingSdk.sendTrackPoint(null);
        assertLogged("Error using sendTrackPoint:" + AbstractHandler.ERROR_NO_POINT);
        AdformTrackingSdk.sendTrackPoint(new TrackPoint(316124));
        assertLogged("Error using sendTrackPoint:" + AbstractHandler.ERROR_NO_SECTION);
        // None of the refused calls adds to the queue.
        assertEquals(Arrays.asList(TrackType.DOWNLOAD, TrackType.START), types());
    }

    @Test
    public void sendingWaitsForTheNetworkAndRetries() throws Exception {
        AdformTrackingSdk.startTracking(context, 316124);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the resume's send schedules a 30 second retry instead of loading
        // a page.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdformTrackingSdk.onResume(context);
        assertNull(Sdk.page());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Advancing the looper 30 seconds runs the retry, which sends the DOWNLOAD page first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Sdk.page().contains("\"event\": \"MOBILE_APP_INSTALL\""));
    }

    @Test
    public void sessionEventsGoWithTheNextRegularPage() throws Exception {
        AdformTrackingSdk.startTracking(context, 316124);
        AdformTrackingSdk.onResume(context);
        Sdk.sendAll();
        // The activate event from onResume went out with the START page.
        assertTrue(Sdk.events().isEmpty());

        // Seven seconds on the looper clock become the deactivate value of 7 on pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AdformTrackingSdk.onPause();
        AdformTrackingSdk.onResume(context);
        // With nothing queued, both session events wait in storage.
        List<FBEvent> events = Sdk.events();
        assertEquals("fb_mobile_deactivate_app", events.get(0).getEventName());
        assertEquals(7, events.get(0).getValueToSum());
        assertEquals("fb_mobile_activate_app", events.get(1).getEventName());

        Tracking.sendTrackingEvent(regular("Level 2"));
        String page = Sdk.page();
        int deactivate = page.indexOf("\"_eventName\": \"fb_mobile_deactivate_app\"");
        assertTrue(deactivate > 0);
        assertTrue(page.indexOf("\"_valueToSum\": 7") > deactivate);
        assertTrue(page.indexOf("\"_eventName\": \"fb_mobile_activate_app\"") > deactivate);
        // The regular page lists both stored session events and its own event name, each after the
        // deactivate event.
        assertTrue(page.indexOf("\"_eventName\": \"Level 2\"") > deactivate);
        Sdk.pageLoaded();
        // The page load removes the events and the point together.
        assertTrue(Sdk.events().isEmpty());
        assertTrue(Sdk.queue().isEmpty());
    }

    @Test
    public void pauseSavesTheQueuesForTheNextStart() throws Exception {
        AdformTrackingSdk.startTracking(context, 316124);
        AdformTrackingSdk.onResume(context);
        Sdk.sendAll();
        // Going offline keeps the Shop point queued for the pause to save.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TrackPoint shop = regular("Shop");
        AdformTrackingSdk.sendTrackPoint(shop);
        AdformTrackingSdk.onPause();

        Sdk.restart();
        AdformTrackingSdk.startTracking(context, 316124);
        // The saved REGULAR point is restored ahead of the new START, and no DOWNLOAD is queued
        // since the version code is stored.
        assertEquals(Arrays.asList(TrackType.REGULAR, TrackType.START), types());
        assertEquals("Shop", Sdk.queue().get(0).getSectionName());
        AdformTrackingSdk.onResume(context);
        // The deactivate event from the pause is restored too, and it comes first.
        assertEquals("fb_mobile_deactivate_app", Sdk.events().get(0).getEventName());
    }

    /**
     * Every helper point uses the test's id 316124, so only the section differs.
     */
    private static TrackingPoint regular(String sectionName) {
        TrackingPoint point = new TrackingPoint(316124);
        point.setSectionName(sectionName);
        return point;
    }

    private static List<TrackType> types() throws Exception {
        List<TrackType> types = new ArrayList<>();
        for (TrackPoint point : Sdk.queue()) {
            types.add(point.getType());
        }
        return types;
    }

    private static void assertLogged(String message) {
        // Needs an exact match of the whole message under the SDK's log tag.
        assertTrue(message, ShadowLog.getLogsForTag("AdformTrackingSdk").stream().anyMatch(log -> log.msg.equals(message)));
    }
}
