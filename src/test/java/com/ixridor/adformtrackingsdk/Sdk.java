/*
 * Reaches private fields by reflection through get and set, so renaming handler, sendService,
 * networkLoader, webView, trackPoints, fbEvents, isLoaded or hasChanges breaks these tests only
 * when they run. The page methods rely on Robolectric's paused main looper, where nothing posted
 * runs until idle is called.
 */
package com.ixridor.adformtrackingsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.web.NetworkLoader;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Test helper: reaches the SDK's WebView and plays the page's part, and resets the SDK's static
 * state, which Robolectric keeps between tests, as a new process would find it.
 */
public class Sdk {

    /**
     * A new process: the SDK's statics as at class load; the app's files stay.
     */
    public static void restart() throws Exception {
        set(AdformTrackingSdk.class, null, "handler", new MainHandler());
        set(AdformTrackingSdk.class, null, "fakeTrackPoint", new FakeTrackPoint());
        set(AdformTrackingSdk.class, null, "enabled", true);
        ((List<?>) get(DatabaseStorage.class, null, "trackPoints")).clear();
        ((List<?>) get(DatabaseStorage.class, null, "fbEvents")).clear();
        // Both classes hold static isLoaded and hasChanges flags, which go back to false along
        // with the emptied lists.
        for (Class<?> c : new Class<?>[]{TrackPoint.class, FBEvent.class}) {
            set(c, null, "isLoaded", false);
            set(c, null, "hasChanges", false);
        }
    }

    public static List<TrackPoint> queue() throws Exception {
        // The live list from DatabaseStorage, so later changes by the SDK show through it.
        return (List<TrackPoint>) get(DatabaseStorage.class, null, "trackPoints");
    }

    public static List<FBEvent> events() throws Exception {
        return (List<FBEvent>) get(DatabaseStorage.class, null, "fbEvents");
    }

    public static WebView webView() throws Exception {
        Object handler = get(AdformTrackingSdk.class, null, "handler");
        // The handler's runtime class must be MainHandler; sendService is then read from its own
        // runtime class.
        Object sendService = get(MainHandler.class, handler, "sendService");
        Object loader = get(sendService.getClass(), sendService, "networkLoader");
        return (WebView) get(NetworkLoader.class, loader, "webView");
    }

    /**
     * Runs what the main thread has due and gives the page that the WebView then holds, or null.
     */
    public static String page() throws Exception {
        // idle runs only tasks already due; delayed ones, such as the 30 second retry, need
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView()).getLastLoadDataWithBaseURL();
        // This is the last page ever loaded, so it can be one that an earlier call already saw.
        return data == null ? null : data.data;
    }

    /**
     * The page's part: its window.onload calls contentLoaded.
     */
    public static void pageLoaded() throws Exception {
        // The object registered under NATIVE_JS_INTERFACE gets the page text, as the page's script
        // would pass it.
        NetworkLoader js = (NetworkLoader) shadowOf(webView()).getJavascriptInterface(NetworkLoader.NATIVE_JS_INTERFACE);
        js.contentLoaded(page());
        // Runs the Runnable that onLoadingFinished posts, which removes the sent point and sends
        // the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the page's part for each page the WebView gets until the queue is sent; gives the
     * number of pages.
     */
    public static int sendAll() throws Exception {
        int pages = 0;
        for (Object last = null; ; pages++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object data = shadowOf(webView()).getLastLoadDataWithBaseURL();
            // Identity check: the same object as in the last round means no new page loaded. Two
            // queued points give two rounds, then a return of 2.
            if (data == null || data == last) {
                return pages;
            }
            last = data;
            pageLoaded();
        }
    }

    private static Object get(Class<?> c, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, hence the explicit
        // class argument.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
