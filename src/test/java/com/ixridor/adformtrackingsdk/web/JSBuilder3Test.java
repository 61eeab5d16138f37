/*
 * Checks the page JSBuilder3 builds from a track point, DefaultParameters and pending FBEvents.
 * The data helper cuts the adfJson literal out of the page and returns its data object. A regular
 * point gets a custom_events_file listing the events and then one entry for its own section, and
 * is sent with adf.post. A download point instead gets the MOBILE_APP_INSTALL event, no events
 * file, and its parameters passed to adf.createOrder. A missing point, section or defaults makes
 * build throw BuildException.
 */
package com.ixridor.adformtrackingsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSBuilder3Test {

    private final DefaultParameters defaults = new DefaultParameters();

    {
        // The instance initializer fills the defaults from the Robolectric application, with null
        // as the second argument, before each test; this supplies the extinfo array checked below.
        defaults.populateDefaultParameters(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void regularPageListsTheEventsBeforeThePointsOwn() throws Exception {
        TrackPoint point = new TrackPoint(42);
        point.setSectionName("Shop");
        ArrayList<FBEvent> events = new ArrayList<>(List.of(
                new FBEvent("fb_mobile_activate_app", null, 100, "", null),
                new FBEvent("fb_mobile_deactivate_app", 7.9, 107, "Egyxos", new HashMap<>(Map.of("_ui", "Menu")))));

        String page = JSBuilder3.start(point, defaults).setEvents(events).build();
        JSONObject data = data(page);
        assertEquals("[\"a1\",\"it.solladex.egyxos\",1,\"1.0\"]", data.getJSONArray("extinfo").toString());
        assertFalse(data.has("advertiser_id") || data.has("attribution"));
        JSONArray file = data.getJSONArray("custom_events_file");
        assertEquals(3, file.length());
        // An empty ui is written as "no_ui", and a null valueToSum leaves the _valueToSum key out
        // entirely.
        assertEquals("{\"_eventName\":\"fb_mobile_activate_app\",\"_logTime\":100,\"_ui\":\"no_ui\"}", file.get(0).toString());
        assertEquals(7, file.getJSONObject(1).getInt("_valueToSum"));
        // The "_ui" entry in the event's params, "Menu", wins over the event's own ui "Egyxos".
        assertEquals("Menu", file.getJSONObject(1).getString("_ui"));
        assertEquals("Shop", file.getJSONObject(2).getString("_eventName"));
        assertFalse(page.contains("adf.createOrder"));
        // The post label joins the app name and section with "|"; no app name was set, so it reads
        // "null|Shop".
        assertTrue(page.contains("adf.post(42,\"null|Shop\", adfJson);"));
    }

    @Test
    public void downloadPageCarriesNoEventsButTheOrder() throws Exception {
        FakeTrackPoint point = new FakeTrackPoint();
        point.setTrackPointId(42);
        point.setType(TrackPoint.TrackType.DOWNLOAD);
        point.addParameter("lang", "it");
        ArrayList<FBEvent> events = new ArrayList<>(List.of(new FBEvent("fb_mobile_activate_app", null, 100, "", null)));

        String page = JSBuilder3.start(point, defaults).setEvents(events).build();
        JSONObject data = data(page);
        assertEquals("MOBILE_APP_INSTALL", data.getString("event"));
        assertFalse(data.has("custom_events_file"));
        assertTrue(page.contains("adf.createOrder({\n    \"lang\": \"it\"\n});"));
    }

    @Test
    public void pageNeedsAPointWithASectionAndTheDefaults() {
        // A point with no section name fails even when valid defaults are given.
        assertThrows(BuildException.class, () -> JSBuilder3.start(new TrackPoint(42), defaults).build());
        assertThrows(BuildException.class, () -> JSBuilder3.start(null, defaults).build());
        assertThrows(BuildException.class, () -> JSBuilder3.start(new TrackPoint(42), null).build());
    }

    private static JSONObject data(String page) throws Exception {
        // The JSON is taken from just after "var adfJson = " up to and including the first "};",
        // so this assumes the object literal contains no earlier "};".
        int start = page.indexOf("var adfJson = ") + "var adfJson = ".length();
        return new JSONObject(page.substring(start, page.indexOf("};", start) + 1)).getJSONObject("data");
    }
}
