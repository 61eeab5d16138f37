/*
 * Loads a tracking page for one TrackPoint, with optional events, into an off-screen AdWebView and
 * reports back when the page has loaded. The constructor creates the web view, registers itself
 * under the interface name and enables cookies. load fills in default parameters, remembers the
 * in-flight point and events, builds the HTML through JSBuilder3 with the shared callback header,
 * and posts loadData to the main thread. The header's window.onload calls contentLoaded, which
 * hands the remembered point and events to the listener and clears them. Only one load is tracked
 * at a time, so a second load before the first finishes replaces the remembered pair.
 */
package com.ixridor.adformtrackingsdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;

public class NetworkLoader {
    public interface LoadCallbacks {
        void onLoadingFinished(TrackPoint point, ArrayList<? extends CustomVars> events);
    }

    public static final String NATIVE_JS_INTERFACE = "AdformNativeJs";
    private final static String JS_CB_STARTACTIVITY = NATIVE_JS_INTERFACE + ".startApp";
    private final static String JS_CB_ERROR = NATIVE_JS_INTERFACE + ".gotError";
    private final static String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";
    private final static String JS_CB_CONFIGURATION_PRESET = NATIVE_JS_INTERFACE + ".configurationPreset";
    private final static String JS_CB_CONTENT_LOADED = NATIVE_JS_INTERFACE + ".contentLoaded";

    public static final String NATIVE_JS_CALLBACK_HEADER =  "<script type=\"text/javascript\">\n" +
            "function finishedLoading() {\n" +
            "   " + JS_CB_CONTENT_LOADED + "(document.documentElement.outerHTML);\n" +
            "};\n" +
            "function nativePrint(call) {\n" +
            "   " + JS_CB_PRINT + "(call);\n" +
            "};\n" +
            "function startApp(call) {\n" +
            "   " + JS_CB_STARTACTIVITY + "(call);\n" +
            "};\n" +
            "function gotError(){\n" +
            "   " + JS_CB_ERROR + "();\n" +
            " };\n" +
            "window.onload = function(){finishedLoading();};\n" +
            "window.onerror = function(){gotError();};\n" +
            "</script>\n";

    private AdWebView webView;
    private Context context;
    private Handler handler;
    private LoadCallbacks listener;
    /**
     * Set by load and cleared by contentLoaded after the listener runs.
     */
    private TrackPoint loadingTrackPoint = null;
    private ArrayList<FBEvent> loadingEvents;
    private final DefaultParameters defaultParameters;
    private String advertisingId;

    /**
     * The interface is registered before any load so the header script can always reach it. Cookie
     * acceptance is switched on through the process-wide CookieManager.
     */
    public NetworkLoader(Context context, LoadCallbacks listener) {

        this.context = context;
        this.webView = new AdWebView(context);
        webView.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
        // Bound to the main looper because WebView must be driven from the UI thread.
        handler = new Handler(Looper.getMainLooper());
        defaultParameters = new DefaultParameters();
        this.listener = listener;
        CookieSyncManager.createInstance(context).startSync();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void load(TrackPoint trackPoint) {
        this.load(trackPoint, null);
    }

    /**
     * Default parameters are filled first, then the point and events are stored, then the page is
     * built. If build throws BuildException, it is logged, nothing is loaded, and the stored point
     * and events remain.
     */
    public void load(final TrackPoint trackPoint, final ArrayList<FBEvent> fbEvents) {
        try {
            defaultParameters.populateDefaultParameters(context, advertisingId);
            this.loadingTrackPoint = trackPoint;
            this.loadingEvents = fbEvents;

            final String javascript = JSBuilder3.start(trackPoint, defaultParameters)
                    .setCallbackHeader(NetworkLoader.NATIVE_JS_CALLBACK_HEADER)
                    .setEvents(fbEvents).build();

            Utils.w(javascript);
            // Posting lets load be called from any thread while loadData still runs on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadData(javascript);
                }
            });
        } catch (BuildException e) {
            Utils.e(e.getMessage());
        }
    }

    /**
     * Runs on the JavaScript bridge thread, so the listener is called there and not on the main
     * thread. The fields are cleared only after the callback.
     */
    @JavascriptInterface
    public void contentLoaded(String content) {
        if (listener != null) {
            listener.onLoadingFinished(loadingTrackPoint, loadingEvents);
        }

        this.loadingTrackPoint = null;
        this.loadingEvents = null;
    }

    /**
     * Empty, so the header's calls to gotError, startApp and nativePrint are accepted and ignored.
     */
    @JavascriptInterface
    public void gotError() {

    }

    @JavascriptInterface
    public void startApp(String callback) {

    }

    @JavascriptInterface
    public void nativePrint(String callback) {

    }
}
