/*
 * Checks that a TrackPointOld's parameters survive both of its persisted forms: the ContentValues
 * row, whose "parameters" string is parsed back through setParameters, and a Parcel. The app name
 * set as "Egyxos!" comes out as "Egyxos" in both forms.
 */
package com.ixridor.adformtrackingsdk.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackPointOldTest {

    @Test
    public void parametersSurviveTheContentValuesAndParcelForms() {
        TrackPointOld point = new TrackPointOld(42);
        point.setAppName("Egyxos!");
        point.setSectionName("Shop");
        point.addParameter("item", "sword");
        point.addParameter("price", "10");

        ContentValues values = point.getContentValues();
        assertEquals("Egyxos", values.getAsString("app_name"));
        TrackPointOld read = new TrackPointOld(42);
        // setParameters takes the stored string form and must rebuild the same two-entry map.
        read.setParameters(values.getAsString("parameters"));
        assertEquals(Map.of("item", "sword", "price", "10"), read.getParameters());

        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TrackPointOld copy = TrackPointOld.CREATOR.createFromParcel(parcel);
        assertEquals("42", copy.getTrackPointId());
        assertEquals("Egyxos", copy.getAppName());
        assertEquals("Shop", copy.getSectionName());
        // No parameters name was ever set, so it stays null after the parcel round-trip.
        assertNull(copy.getParametersName());
        assertEquals(point.getParameters(), copy.getParameters());
    }
}
