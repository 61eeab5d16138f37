/*
 * Exercises DatabaseStorageUtil against AdformContentProvider, which Robolectric registers before
 * each test so the util's reads and writes reach a working provider and database. The first test
 * round-trips track points and events and checks each field that comes back; getFirstTrackPoint
 * must return the oldest remaining point. The second test calls the provider directly through a
 * ContentResolver. It checks that update and delete on a row URI obey both the row id and the
 * selection, and that an unknown path or an insert on a row URI throws IllegalArgumentException.
 */
package com.ixridor.adformtrackingsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseStorageUtil storage = new DatabaseStorageUtil(context);

    @Before
    public void systemCreatesTheProvider() {
        Robolectric.setupContentProvider(AdformContentProvider.class);
    }

    @Test
    public void trackPointsAndEventsGoThroughTheProvider() throws Exception {
        // With nothing stored, the first read gives null rather than throwing.
        assertNull(storage.getFirstTrackPoint());
        TrackPoint first = new TrackPoint(42);
        first.setAppName("Egyxos");
        first.setSectionName("Level 1");
        first.setParametersName("score");
        first.addParameter("points", "10");
        // before and after bracket the write, so the log time stored during write must fall
        // between them.
        long before = System.currentTimeMillis();
        storage.write(first);
        long after = System.currentTimeMillis();
        storage.write(new TrackPoint(43));
        // The (Object) cast makes Map.of build a Map<String, Object> for the event params;
        // valueToSum 7.0 should read back as 7.
        storage.write("fb_mobile_deactivate_app", 7.0, new HashMap<>(Map.of("level", (Object) 1)));
        storage.write("fb_mobile_activate_app", null, null);

        Thread.sleep(2);
        TrackPoint read = storage.getFirstTrackPoint();
        assertEquals("42", read.getTrackPointId());
        assertEquals(TrackPoint.TrackType.REGULAR, read.getType());
        assertEquals("Egyxos", read.getAppName());
        assertEquals("Level 1", read.getSectionName());
        assertEquals("score", read.getParametersName());
        assertEquals(Map.of("points", "10"), read.getParameters());
        // Track points read back with a null ui, while events from the same storage carry
        // "Egyxos".
        assertNull(read.getUi());
        assertTrue(read.getLogTime() >= before && read.getLogTime() <= after);

        // Deleting the first point makes 43 the next one returned, and a point written with no
        // parameters reads back as an empty map, not null.
        storage.delete(read);
        TrackPoint second = storage.getFirstTrackPoint();
        assertEquals("43", second.getTrackPointId());
        assertTrue(second.getParameters().isEmpty());

        ArrayList<FBEvent> events = storage.getAllEvents();
        assertEquals("fb_mobile_deactivate_app", events.get(0).getEventName());
        assertEquals(7, events.get(0).getValueToSum());
        assertEquals("Egyxos", events.get(0).getUi());
        assertEquals(Map.of("level", 1), events.get(0).getParams());
        // The event written with a null valueToSum reads back as 0.
        assertEquals(0, events.get(1).getValueToSum());
        // Passing every event read to batchDelete must leave the event table empty.
        storage.batchDelete(events);
        assertTrue(storage.getAllEvents().isEmpty());
    }

    @Test
    public void providerUpdatesRowsAndRefusesUnknownUris() {
        storage.write(new TrackPoint(42));
        // getId is the database row id, used below to build the datatable/<id> row URI.
        long id = storage.getFirstTrackPoint().getId();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("section_name", "Shop");
        // The row URI alone does not pick the row: with a selection that matches nothing, the
        // update changes 0 rows.
        assertEquals(0, resolver.update(ProviderUtils.getUri("datatable/" + id), values, "track_point_id=?", new String[]{"7"}));
        assertEquals(1, resolver.update(ProviderUtils.getUri("datatable/" + id), values, "track_point_id=?", new String[]{"42"}));
        assertEquals("Shop", storage.getFirstTrackPoint().getSectionName());
        storage.write(new TrackPoint(43));
        String[] either = {"42", "43"};
        // The selection matches both 42 and 43, yet only one row changes, so the row id in the URI
        // narrows the selection.
        assertEquals(1, resolver.update(ProviderUtils.getUri("datatable/" + id), values, "track_point_id=? or track_point_id=?", either));
        assertEquals(1, resolver.delete(ProviderUtils.getUri("datatable/" + id), "track_point_id=? or track_point_id=?", either));
        // The delete through row 42's URI removed only that row, leaving 43 as the first point.
        assertEquals("43", storage.getFirstTrackPoint().getTrackPointId());

        assertThrows(IllegalArgumentException.class, () -> resolver.query(ProviderUtils.getUri("users"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ProviderUtils.getUri("datatable/" + id), values));
    }
}
