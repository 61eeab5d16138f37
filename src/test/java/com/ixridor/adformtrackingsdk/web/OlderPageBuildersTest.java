/*
 * Covers the two older page builders. JSBuilder2 must backslash-escape the point's text for the
 * script. It must then HTML-escape that same text again for the pixel URL. JavaScriptBuilder holds
 * state: setApplicationStarted, setTrackingPoint, contentLoaded and setCustomParameters each
 * change what the next getFULLString call builds, and contentLoaded also forwards the page to the
 * handler.
 */
package com.ixridor.adformtrackingsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.TrackPointOld;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OlderPageBuildersTest {

    @Test
    public void jsBuilder2EscapesThePointIntoScriptAndPixel() throws Exception {
        TrackPoint point = new TrackPoint(42);
        point.setAppName("Egyxos");
        point.setSectionName("Level \"1\"");
        point.addParameter("score", "it's 10");

        // setAdvertisingId adds adid to both the script object and the pixel query.
        String page = JSBuilder2.start(point).setAdvertisingId("ad-1").build();
        assertTrue(page.contains(" pm: 42,"));
        assertTrue(page.contains(" adid: \"ad-1\","));
        assertFalse(page.contains("tpid"));
        // The section's double quotes are backslash-escaped inside the script string, and the
        // value's apostrophe becomes \' in the order.
        assertTrue(page.contains(" pagename: encodeURIComponent('<Egyxos>|<Level \\\"1\\\">'),"));
        assertTrue(page.contains(", order: {'score':'it\\'s 10'}"));
        // In the pixel URL the backslash-escaped text is then HTML-escaped, so \" becomes \&quot;.
        // The apostrophe in the value becomes &#39; with no backslash.
        assertTrue(page.contains("?pm=42&adid=ad-1&ADFPageName=&#39;&lt;Egyxos&gt;|&lt;Level \\&quot;1\\&quot;&gt;&#39;&ADFdivider=|"));
        assertTrue(page.contains("&itm={&#39;score&#39;:&#39;it&#39;s 10&#39;}\"/>"));

        assertThrows(BuildException.class, () -> JSBuilder2.start(null).build());
    }

    @Test
    public void javaScriptBuilderBuildsThePageAndForgetsThePointOnceLoaded() {
        TrackPointOld point = new TrackPointOld(42);
        point.setAppName("Egyxos");
        point.setSectionName("Shop");
        point.addParameter("item", "sword");
        point.addParameter("sword-name", "Excalibur's");
        final List<String> loaded = new ArrayList<>();
        JavaScriptBuilder builder = new JavaScriptBuilder();
        builder.setHandler(new JavaScriptBuilder.LoadBridgeHandler() {
            public void onStartApp(String callback) {
            }

            public void onNativePrint(String callback) {
            }

            public void onConfigurationPreset(String callback) {
            }

            public void onJSContentLoaded(String content) {
                loaded.add(content);
            }
        });
        builder.setApplicationStarted(true);
        builder.setTrackingPoint(point);
        // While the application-started flag is set, the page name uses the fixed section "Start"
        // instead of the point's own section.
        assertTrue(builder.getFULLString().contains(" pagename: encodeURIComponent('<Egyxos>|<Start>'),"));

        builder.setApplicationStarted(false);
        String page = builder.getFULLString();
        // With the flag cleared, the page reports its own HTML through
        // AdformNativeJs.contentLoaded when it loads.
        assertTrue(page.contains("AdformNativeJs.contentLoaded(document.documentElement.outerHTML);"));
        assertTrue(page.contains(" pm: 42,"));
        assertTrue(page.contains(" pagename: encodeURIComponent('<Egyxos>|<Shop>'),"));
        assertTrue(page.contains("'item':'sword'"));
        assertTrue(page.contains("'sword-name':'Excalibur\\'s'"));
        // Unlike JSBuilder2, this builder puts quotes and angle brackets into the pixel URL
        // unescaped.
        assertTrue(page.contains("&ADFPageName='<Egyxos>|<Shop>'&ADFdivider=|&itm={"));
        assertTrue(page.contains("}\"/>"));

        // contentLoaded hands the content to the handler and clears the point, so the next page
        // has the page name "<null>" and no order.
        builder.contentLoaded("<html/>");
        assertEquals(List.of("<html/>"), loaded);
        page = builder.getFULLString();
        assertTrue(page.contains(" pagename: encodeURIComponent('<null>'),"));
        assertFalse(page.contains(", order:"));

        builder.setCustomParameters(new HashMap<>(Map.of("level", "2")), "progress");
        // Custom parameters bring the order back even with no point set.
        assertTrue(builder.getFULLString().contains(", order: {'level':'2'}"));
    }
}
