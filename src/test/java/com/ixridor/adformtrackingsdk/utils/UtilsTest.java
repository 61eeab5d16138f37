/*
 * Covers two helpers: NetworkConnectionUtils.isAvailable, driven through Robolectric's shadow
 * ConnectivityManager, and the Serializer pair for extras maps. Each test shows a failure case
 * giving a plain value instead of an exception. isAvailable gives false for a disconnected network
 * or a null context. Serializer gives null for bytes it cannot read or a map it cannot write.
 */
package com.ixridor.adformtrackingsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void networkIsAvailableWhileAnyTypeConnects() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An Ethernet network that is still CONNECTING already counts as available, so the check
        // neither waits for CONNECTED nor needs Wi-Fi or mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkConnectionUtils.isAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkConnectionUtils.isAvailable(context));
        // A null context gives false instead of throwing.
        assertFalse(NetworkConnectionUtils.isAvailable(null));
    }

    @Test
    public void serializerGivesNullForWhatItCannotWriteOrRead() {
        HashMap<String, Object> extras = new HashMap<>(Map.of("level", 3));
        assertEquals(extras, Serializer.deserializeExtras(Serializer.serializeExtras(extras)));
        assertNull(Serializer.deserializeExtras(new byte[]{1, 2, 3}));
        // Adding a plain Object makes the whole map unwritable, and serializeExtras returns null
        // rather than throwing.
        extras.put("view", new Object());
        assertNull(Serializer.serializeExtras(extras));
    }
}
