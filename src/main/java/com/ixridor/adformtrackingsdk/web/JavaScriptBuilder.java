/*
 * Builds a complete HTML page that declares a tracking object, injects an asynchronous tracking
 * script, adds an image fallback inside noscript, and reports page load and script errors back to
 * Java. setWebView registers this object as a JavaScript interface. The setters and
 * setTrackingPoint fill per-page state, and getFULLString assembles the fragments from that state.
 * The header script's window.onload calls contentLoaded, which clears the per-page state so the
 * next build starts fresh. mApplicationStarted and mIsFirstRun are static, so every instance
 * shares them and each new instance sees them as others left them.
 */
package com.ixridor.adformtrackingsdk.web;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.entities.TrackPointOld;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @deprecated Do not use this class anymore.
 */
@Deprecated
public class JavaScriptBuilder{
    public interface LoadBridgeHandler{
        void onStartApp(String callback);
        void onNativePrint(String callback);
        void onConfigurationPreset(String callback);
        void onJSContentLoaded(String content);
    }

    private final static String NATIVE_JS_INTERFACE = "AdformNativeJs";
    private final static String JS_CB_STARTACTIVITY = NATIVE_JS_INTERFACE + ".startApp";
    private final static String JS_CB_ERROR = NATIVE_JS_INTERFACE + ".gotError";
    private final static String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";
    private final static String JS_CB_CONFIGURATION_PRESET = NATIVE_JS_INTERFACE + ".configurationPreset";
    private final static String JS_CB_CONTENT_LOADED = NATIVE_JS_INTERFACE + ".contentLoaded";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";
    private static final String APPLICATION_START_EVENT = "Start";

    /**
     * Each function defined here calls the Java method of the same name through the interface
     * name. window.onload passes the page's full outer HTML to contentLoaded, and window.onerror
     * reaches gotError.
     */
    private static final String NATIVE_JS_CALLBACK_HEADER = "<script type=\"text/javascript\">\n" +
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


    private final static String BEGINNING = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
    private final static String END = "</body>\n</html>";
    private String mScript;
    private String mCustomParameters = "";
    private String mPageName;
    private String mVariable;
    private String mTpid = null;
    private String mAdvertisingIDorOdin;
    private WebView mWebView;
    private String pm = null;
    private String mApplicationName = null;
    private String mSectionName = null;
    private String mHeader;
    private String mHead;
    private String mNoScript;
    private String mCustomParametersName = null;
    private LoadBridgeHandler mHandler;
    private Map<String,String> mHashMapCustomParameters = null;
    /**
     * Static and true by default, so the first page built reports the Start event unless first run
     * is set or an earlier contentLoaded cleared it.
     */
    private static boolean mApplicationStarted = true;
    /**
     * Static and checked before mApplicationStarted in getPageName, so a first run always wins.
     */
    private static boolean mIsFirstRun = false;
    private TrackPointOld mPoint;

    /**
     * Turns each entry into a JavaScript property line, for example {"a":"1"} becomes ",\na:
     * '1'\n". The page builder reads the stored map, not this string.
     */
    public void setCustomParameters(HashMap<String,String> hashMap,String name) {
        String customParameters = "";
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {

                customParameters += ",\n" + entry.getKey() + ": '" + entry.getValue() + "'\n";

        }
        mCustomParameters = customParameters;
        mCustomParametersName = name;
        mHashMapCustomParameters = hashMap;
    }

    public boolean isApplicationStarted(){
        return mApplicationStarted;
    }

    public void setApplicationStarted(boolean applicationStarted){
        mApplicationStarted = applicationStarted;
    }

    public void setReferrer(String referrer) {
        mTpid = referrer;
    }

    /**
     * With referrer "abc" this yields the line tpid: "abc", followed by a newline. Without a
     * referrer the property is left out entirely.
     */
    private String getVariableTpid() {
        return mTpid != null ? "tpid: \"" + mTpid + "\",\n" : "";
    }

    /**
     * The leading comma is needed because the result follows the divider property, for example
     * {"a":"1"} gives , order: {'a':'1'}.
     */
    private String getOrderHashMap() {
        return mHashMapCustomParameters != null ? ", order: {" + getStringFromHashMap(mHashMapCustomParameters) + "}" : "";
    }

    /**
     * This is the query-string counterpart of getVariableTpid and is used in the noscript image
     * URL.
     */
    private String getNoScriptTpid() {
        return mTpid != null ? "&tpid=" + mTpid : "";
    }

    /**
     * Rebuilds every fragment from current state on each call. A null advertising id is written as
     * the quoted text "null", and pm is inserted without quotes, so it must be a valid JavaScript
     * literal.
     */
    private void loadHtml() {
        if(mAdvertisingIDorOdin == null)
            mAdvertisingIDorOdin = "null";

        // The page name already carries its own single quotes, so inside encodeURIComponent it is
        // a JavaScript string literal.
        mPageName = getPageName();

        final String variableTpid = getVariableTpid();
        final String customParameters = getOrderHashMap();
        mVariable =
                "var _adftrack = {                                                    \n" +
                        " pm: " + pm + ",                                             \n" +
                        " adid: \"" + mAdvertisingIDorOdin + "\",                     \n" +
                        variableTpid +
                        " pagename: encodeURIComponent(" + mPageName + "),            \n" +
                        " divider: encodeURIComponent('|')                            \n " +
                        customParameters +
                        "                                               \n" +
                        "};                                                           \n";

        // The _adftrack object is declared before the loader function runs. The new script element
        // is inserted before the document's first script and loads with async set.
        mScript =
                "<script type=\"text/javascript\">                                  \n" +
                        mVariable +
                        "(function(){                                                         \n" +
                        "var s=document.createElement('script');                              \n" +
                        "    s.type='text/javascript';                                        \n" +
                        "    s.async=true;" +
                        "s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n" +
                        "var x = document.getElementsByTagName('script')[0];                  \n" +
                        "    x.parentNode.insertBefore(s, x);" +
                        "})();                            \n" +
                        "</script>";

        mHeader = "<h1>TrackingPixelId: " + pm + "</h1>                               \n";

        mHead = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" +
                "                                                    \n    <title>New Web Project</title>                                   \n";

        // The noscript image carries the same pm, ad id, tpid, page name and items as query
        // parameters.
        mNoScript = "<noscript>" +
                "                                                          " +
                " <p style=\"margin:0;padding:0;border:0;\">" +
                "                              <img src=\"https://track.adform.net/Serving/TrackPoint/?pm=" + pm +
                "&adid=" + mAdvertisingIDorOdin + getNoScriptTpid() + "&ADFPageName=" + mPageName + "&ADFdivider=|" + getItem() + "\"/>" +
                "    </p></noscript>";

    }

    /**
     * Splits the cookie header for the tracking host on ";" and each pair on "=", strips spaces,
     * and cuts the value at the first comma. For example " uid=12, x" yields uid "12". Only cid
     * and uid are picked out, into locals.
     */
    private void reloadCookies() {

        String adf = CookieManager.getInstance().getCookie("track.adform.net");
        String uid = null;
        String cid = null;
        if(adf != null) {
            String[] cookies = adf.split(";");

            for ( int i = 0; i < cookies.length; i++) {
                String[] cookie = cookies[i].split("=");
                cookie[0] = cookie[0].replaceAll("[ ]", "");
                cookie[1] = cookie[1].replaceAll("[ ]", "");
                int commaIndex = cookie[1].indexOf(",");
                if (commaIndex != -1) {
                    cookie[1] = cookie[1].substring(0, commaIndex);
                }
                if (cookie[0].equals("cid"))
                    cid = cookie[1];
                if (cookie[0].equals("uid"))
                    uid = cookie[1];

            }

        }
    }

    /**
     * Priority is first run, then started, then section, then the bare app name. For example, app
     * "Shop", section "Cart" and both flags false give '<Shop>|<Cart>'.
     */
    private String getPageName() {
        if(mIsFirstRun){
            mPageName = "'<" + mApplicationName + ">|<" + APPLICATION_DOWNLOAD_EVENT + ">'";
        }
        else if(mApplicationStarted) {
            mPageName = "'<" + mApplicationName + ">|<" + APPLICATION_START_EVENT + ">'";
        }else if(mSectionName != null) {
            mPageName = "'<" + mApplicationName + ">|<" + mSectionName + ">'";
        }else{
            mPageName = "'<" + mApplicationName + ">" + "'";
        }
        return mPageName;
    }

    /**
     * loadHtml must run first because the fragments stay null until it builds them.
     */
    public String getFULLString() {
        loadHtml();
        return BEGINNING + NATIVE_JS_CALLBACK_HEADER + mHead + mHeader + mScript + mNoScript + END;
    }

    /**
     * Uses the unescaped map form, for example &itm={'a':'1'}; the result is empty when no map is
     * set.
     */
    private String getItem() {
        return mHashMapCustomParameters != null ? "&itm={" + getStringFromMapForNonScript(mHashMapCustomParameters) + "}" : "";
    }

    private String getBottom() {
        return "\"" + "width=\"1\"height=\"1\"alt=\"\"";
    }

    /**
     * Values are passed through JSBuilder2.escapeJs, and the commas are placed only before the
     * second and later pairs. Order follows the map's iteration, which a HashMap leaves
     * unspecified. A null map gives "".
     */
    public static String getStringFromHashMap(Map<String,String> stringStringMap){
        String mapAsString ="";
        if(stringStringMap == null){
            return mapAsString;
        }

        int i = 0;
        for (String key : stringStringMap.keySet()){
            if(i == 0)
                mapAsString = "'" + JSBuilder2.escapeJs(key) + "':'"+ JSBuilder2.escapeJs(stringStringMap.get(key)) + "'";
            else
                mapAsString += ",'" + JSBuilder2.escapeJs(key) + "':'" + JSBuilder2.escapeJs(stringStringMap.get(key)) + "'";
            i++;
        }

        return mapAsString;
    }

    /**
     * Has no null check and does no escaping. getItem calls it only with a non-null map.
     */
    public static String getStringFromMapForNonScript(Map<String,String> stringStringMap){
        String mapAsString ="";
        int i = 0;
        for (String key : stringStringMap.keySet()){
            if(i == 0)
                mapAsString = "'" + key + "':'"+ stringStringMap.get(key) + "'";
            else
                mapAsString += ",'" + key + "':'" + stringStringMap.get(key) + "'";
            i++;
        }

        return mapAsString;
    }

    /**
     * Reached from the page through the JavaScript interface; Android runs such calls off the UI
     * thread.
     */
    @JavascriptInterface
    public void startApp(String callback) {
        if (mHandler != null)
            mHandler.onStartApp(callback);
    }

    @JavascriptInterface
    public void nativePrint(String callback) {
        if (mHandler != null)
            mHandler.onNativePrint(callback);
    }

    /**
     * Runs from window.onload. It clears the flags, section, app name and parameters, so the next
     * page reports neither Download nor Start unless they are set again. The referrer, pm and
     * advertising id stay.
     */
    @JavascriptInterface
    public void contentLoaded(String content) {
        mApplicationStarted = false;
        mIsFirstRun = false;
        mSectionName = null;
        mApplicationName = null;
        mCustomParameters = null;
        mCustomParametersName = null;
        mHashMapCustomParameters = null;

        if (mHandler != null)
            mHandler.onJSContentLoaded(content);
    }

    public void setApplicationName(String application){
        mApplicationName = application;
    }

    public void setHandler(LoadBridgeHandler handler) {
        mHandler = handler;
    }

    /**
     * Must be called before the page is loaded so the header's calls reach this object. A null
     * webView throws here.
     */
    public void setWebView(WebView webView) {
        mWebView = webView;
        mWebView.addJavascriptInterface(this, NATIVE_JS_INTERFACE);
    }

    /**
     * Only logs; the page's error details are not passed in.
     */
    @JavascriptInterface
    public void gotError() {
        Utils.d("error");
    }

    /**
     * A missing track point id is only logged, and pm then becomes null and renders as pm: null.
     * The section, parameter name and map overwrite earlier values only when non-null.
     */
    public void setTrackingPoint(TrackPointOld trackingPoint) {

        if(trackingPoint.getTrackPointId() == null) {
            try {
                throw new TrackingHandlerException("missed tracking point");
            } catch (TrackingHandlerException e) {
                Utils.d(e.toString());
            }
        }

        pm = trackingPoint.getTrackPointId();
        mApplicationName = trackingPoint.getAppName();
        if(trackingPoint.getSectionName() != null)
          mSectionName = trackingPoint.getSectionName();

        if(trackingPoint.getParametersName() != null)
          mCustomParametersName = trackingPoint.getParametersName();

        if(trackingPoint.getParameters() != null)
          mHashMapCustomParameters = trackingPoint.getParameters();

        mPoint = trackingPoint;
    }

    public void setAdvertisingID(String advertisingID) {
        mAdvertisingIDorOdin = advertisingID;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    /**
     * The flag is static, so this changes it for every instance.
     */
    public void setIsFirstRun(boolean isFirstRun) {
        JavaScriptBuilder.mIsFirstRun = isFirstRun;
    }

    /**
     * Replaces the map behind both order and itm, but leaves mCustomParameters unchanged.
     */
    public void addCustomParameters(Map<String,String> map) {
        mHashMapCustomParameters = map;
    }
}
