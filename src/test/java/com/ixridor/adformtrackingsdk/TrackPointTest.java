/*
 * Checks that track points survive a parcel round trip and that clones get their own parameter
 * map. Also checks how fake points derive their section and event names from their type.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.ixridor.adformtrackingsdk.TrackPoint.TrackType;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackPointTest {

    @Test
    public void parcelKeepsEveryField() {
        TrackPoint point = new TrackPoint(42);
        point.setAppName("My App (v2)!");
        point.setSectionName("Shop");
        point.addParameter("item", "sword");

        TrackPoint copy = TrackPoint.CREATOR.createFromParcel(written(point));
        // The point was never stored, so the row id written and read back is -1.
        assertEquals(-1, copy.getId());
        assertEquals("42", copy.getTrackPointId());
        // The app name comes back without the parentheses and the exclamation mark.
        assertEquals("My App v2", copy.getAppName());
        assertEquals("Shop", copy.getSectionName());
        assertNull(copy.getParametersName());
        assertEquals(Map.of("item", "sword"), copy.getParameters());
        assertEquals(TrackType.REGULAR, copy.getType());

        FakeTrackPoint fake = new FakeTrackPoint();
        fake.setType(TrackType.DOWNLOAD);
        FakeTrackPoint fakeCopy = FakeTrackPoint.CREATOR.createFromParcel(written(fake));
        assertEquals(TrackType.DOWNLOAD, fakeCopy.getType());
        // A fake point's section name follows its type, here DOWNLOAD.
        assertEquals("Download", fakeCopy.getSectionName());
    }

    @Test
    public void clonesCopyTheParametersAndFakePointsTakeTheirSectionFromTheType() throws Exception {
        TrackPoint point = new TrackPoint(42);
        point.setSectionName("Shop");
        point.addParameter("item", "sword");
        TrackPoint clone = point.clone();
        clone.addParameter("price", "10");
        // The price added to the clone does not reach the original's map.
        assertEquals(Map.of("item", "sword"), point.getParameters());
        assertEquals("Shop", clone.getSectionName());
        // A regular point's event name is its section name.
        assertEquals("Shop", clone.getEventName());

        FakeTrackPoint fake = new FakeTrackPoint();
        fake.setTrackPointId(7);
        fake.setType(TrackType.UPDATE);
        fake.setSectionName("Shop");
        fake.setParametersName("update");
        FakeTrackPoint fakeClone = fake.clone();
        assertNotSame(fake, fakeClone);
        assertEquals("7", fakeClone.getTrackPointId());
        // The type wins over the section set on the fake point.
        assertEquals("Update", fakeClone.getSectionName());
        assertEquals("update", fakeClone.getEventName());
        fakeClone.setType(TrackType.START);
        // For START the event name is the type's name, even though parametersName is still set.
        assertEquals("Start", fakeClone.getEventName());
        assertEquals(TrackType.UNDEFINED, TrackType.parseType(-1));
        // -1 parses to UNDEFINED and 9 parses to REGULAR.
        assertEquals(TrackType.REGULAR, TrackType.parseType(9));
    }

    private static Parcel written(TrackPoint point) {
        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first written value.
        parcel.setDataPosition(0);
        return parcel;
    }
}
