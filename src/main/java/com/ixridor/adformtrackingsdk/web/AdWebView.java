/*
 * A WebView with JavaScript enabled that takes a whole HTML page as a string.
 */
package com.ixridor.adformtrackingsdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that NetworkLoader loads the tracking pages into.
 */
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadData(String html) {
        // Goes through loadDataWithBaseURL with UTF-8, which the tests read back through
        // getLastLoadDataWithBaseURL.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
