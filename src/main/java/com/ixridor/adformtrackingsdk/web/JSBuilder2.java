/*
 * Assembles an HTML page as a string for a tracking call. An inline script sets an _adftrack
 * object with the trackpoint id, advertising id, optional referrer, page name and optional order
 * parameters, then injects the remote asynchronous trackpoint script. A noscript image pixel
 * carries the same values as URL query parameters. Callers get an instance from start, set
 * optional fields through the chained setters and call build last.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Map;

@Deprecated
public class JSBuilder2 {
    /**
     * BEGINNING and END bracket the page, and a header set through setHeader goes directly after
     * BEGINNING.
     */
    private static final String BEGINNING = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";

    private static final String END = "</body>\n</html>";

    private TrackPoint trackPoint;
    private String advertisingId;
    private String referrer;

    private String header;

    private JSBuilder2(TrackPoint trackPoint) {
        this.trackPoint = trackPoint;
    }

    /**
     * Renders the map as a JavaScript object literal with single-quoted keys and values, e.g.
     * {a=1, b=x} gives {'a':'1','b':'x'} in map iteration order. With singleQuotes true the
     * entries are left unescaped; otherwise keys and values pass through escapeJs. A null or empty
     * map yields null, which callers using checkNull drop entirely.
     */
    private String extractMap(Map<String, String> map, boolean singleQuotes) {
        if (map == null || map.size() == 0) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            for (String key : map.keySet()) {
                if (singleQuotes) {
                    builder.append(printValue("'" + key + "':'", map.get(key), "',", false));
                } else {
                    builder.append(printValue("'" + escapeJs(key) + "':'", escapeJs(map.get(key)), "',", false));
                }
            }
            // Removes the trailing comma after the last entry.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Produces a single-quoted literal with each name in angle brackets, e.g. app Shop and section
     * Cart give '<Shop>|<Cart>'. The section part is left out when it is null, and a null app name
     * becomes the text null through String.valueOf.
     */
    private String getPageName() {
        StringBuilder builder = new StringBuilder();
        builder.append("'");
        builder.append("<");
        builder.append(escapeJs(String.valueOf(trackPoint.getAppName())));
        builder.append(">");
        if (trackPoint.getSectionName() != null) {
            builder.append("|");
            builder.append("<");
            builder.append(escapeJs(String.valueOf(trackPoint.getSectionName())));
            builder.append(">");
        }
        builder.append("'");
        return builder.toString();
    }

    /**
     * Escapes text for a JavaScript string inside HTML. Quotes, backslash and slash get a leading
     * backslash, and angle brackets and ampersand become hex escapes, so the text cannot close the
     * surrounding script tag. Characters below 0x20 and the two Unicode line and paragraph
     * separators become a backslash-u escape with four uppercase hex digits, so a tab is written
     * with the digits 0009. Null stays null.
     */
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '/':
                    builder.append("\\/");
                    break;
                case '<':
                    builder.append("\\u003C");
                    break;
                case '>':
                    builder.append("\\u003E");
                    break;
                case '&':
                    builder.append("\\u0026");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        builder.append(String.format("\\u%04X", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }

    /**
     * HTML-encodes a value for the pixel's src attribute and passes null through, so printValue
     * can decide whether to drop it.
     */
    private static String encodeAttribute(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Concatenates prefix, value and postfix. A null value with checkNull true drops the whole
     * segment, prefix included, while with checkNull false it is written as the text null. An
     * empty or null postfix is skipped.
     */
    private String printValue(String prefix, Object value, String postfix, boolean checkNull) {
        if (value == null && checkNull) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(prefix);
            builder.append(value);
            if (!TextUtils.isEmpty(postfix)) {
                builder.append(postfix);
            }
            return builder.toString();
        }
    }

    public static JSBuilder2 start(TrackPoint trackPoint) {
        return new JSBuilder2(trackPoint);
    }

    /**
     * Only a missing trackPoint is rejected; advertisingId, referrer, header and parameters may
     * all be null.
     */
    public String build() throws BuildException {
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(BEGINNING);
        if (header != null) {
            builder.append(header);
        }

        // The same quoted page-name literal feeds the script's encodeURIComponent call and,
        // HTML-encoded, the pixel's ADFPageName parameter.
        String pageName = getPageName();
        // adid is always emitted, so an unset advertising id appears as the text null, while tpid
        // and the pixel's itm appear only when set. The divider line ends without a comma, so the
        // order entry carries its own leading comma and disappears when there are no parameters.
        // The script side escapes values with escapeJs, and the pixel side uses the unescaped
        // single-quote map form, HTML-encoded.
        builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; ")
                .append("charset=utf-8\"/>                                                    \n")
                .append("    <title>New Web Project</title>                                   \n")
                .append(printValue("<h1>TrackingPixelId: ", trackPoint.getTrackPointId(), "</h1>                               \n", false))
                .append("<script type=\"text/javascript\">                                  \n")
                .append("var _adftrack = {                                                    \n")
                .append(printValue(" pm: ", trackPoint.getTrackPointId(), ",                                             \n", false))
                .append(printValue(" adid: \"", escapeJs(advertisingId), "\",                     \n", false))
                .append(printValue("tpid: \"", escapeJs(referrer), "\",\n", true))
                .append(" pagename: encodeURIComponent(")
                .append(pageName)
                .append("),            \n")
                .append(" divider: encodeURIComponent('|')                            \n")
                .append(" ")
                .append(printValue(", order: ", extractMap(trackPoint.getParameters(), false), null, true))
                .append("                                               \n")
                .append("};                                                           \n")
                .append("(function(){                                                         \n")
                .append("var s=document.createElement('script');                              \n")
                .append("    s.type='text/javascript';                                        \n")
                .append("    s.async=true;")
                .append("s.src='https://track.adform.net/serving/scripts/trackpoint/async/';  \n")
                .append("var x = document.getElementsByTagName('script')[0];                  \n")
                .append("    x.parentNode.insertBefore(s, x);})();                            \n")
                .append("</script>")
                .append("<noscript>                                                       ")
                .append("    <p style=\"margin:0;padding:0;border:0;\">                       ")
                .append("        <img src=\"")
                .append("https://track.adform.net/Serving/TrackPoint/")
                .append(printValue("?pm=", trackPoint.getTrackPointId(), null, false))
                .append(printValue("&adid=", encodeAttribute(advertisingId), null, false))
                .append(printValue("&tpid=", encodeAttribute(referrer), null, true))
                .append(printValue("&ADFPageName=", encodeAttribute(pageName), null, false))
                .append("&ADFdivider=|")
                .append(printValue("&itm=", encodeAttribute(extractMap(trackPoint.getParameters(), true)), null, true))
                .append("\"/>")
                .append("    </p>")
                .append("</noscript>")
                .append(END);

        return builder.toString();
    }

    /**
     * Logs the current settings at warn level and returns this, so it can sit anywhere in a setter
     * chain.
     */
    public JSBuilder2 printParams() {
        Utils.w("JSBuilder:" + toString());
        return this;
    }

    public JSBuilder2 setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        return this;
    }

    public JSBuilder2 setHeader(String header) {
        this.header = header;
        return this;
    }

    public JSBuilder2 setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    @Override
    public String toString() {
        return "JSBuilder2{" +
                "trackPoint=" + trackPoint +
                ", referrer='" + referrer + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                '}';
    }
}
