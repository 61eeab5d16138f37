/*
 * Round-trips an FBEvent through an Android Parcel and compares the copy with the original by
 * toString. The copy's id must read -1.
 */
package com.ixridor.adformtrackingsdk.entities;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FBEventTest {

    @Test
    public void eventSurvivesAParcel() {
        FBEvent event = new FBEvent("fb_mobile_deactivate_app", 7.0, 1700000000L, "Egyxos", new HashMap<>(Map.of("level", (Object) "2")));
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start reading after
        // the written data.
        parcel.setDataPosition(0);

        FBEvent copy = FBEvent.CREATOR.createFromParcel(parcel);
        assertEquals(event.toString(), copy.toString());
        assertEquals(-1, copy.getId());
    }
}
