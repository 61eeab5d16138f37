/*
 * Checks that DatabaseStorage keeps its event list across a simulated new process. Events are
 * written, saved to a file with the static save, partly batch-deleted and saved again. After
 * Sdk.restart, the static restore must bring back only the events that survived, and the
 * assertions read them through Sdk.events().
 */
package com.ixridor.adformtrackingsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixridor.adformtrackingsdk.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Sdk.restart();
    }

    @Test
    public void batchDeletedEventsLeaveTheFileAtTheNextSave() throws Exception {
        DatabaseStorage storage = new DatabaseStorage(context);
        storage.write("fb_mobile_activate_app", null, null);
        storage.write("fb_mobile_deactivate_app", 3.0, null);
        DatabaseStorage.save(context);
        // subList(0, 1) picks the event written first (activate_app), so only deactivate_app
        // should remain. It is copied into a new list before batchDelete, and the saved file must
        // then hold only the remaining event.
        storage.batchDelete(new ArrayList<>(storage.getAllEvents().subList(0, 1)));
        DatabaseStorage.save(context);

        Sdk.restart();
        DatabaseStorage.restore(context);
        assertEquals(1, Sdk.events().size());
        assertEquals("fb_mobile_deactivate_app", Sdk.events().get(0).getEventName());
        assertEquals("Egyxos", Sdk.events().get(0).getUi());
    }
}
