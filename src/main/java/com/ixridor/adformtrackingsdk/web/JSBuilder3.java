/*
 * Assembles an HTML page as a string that loads the remote trackpoint script and defines an
 * adfJson object holding version, tracker, a type-specific event name and a data object. The page
 * then optionally registers order parameters through adf.createOrder and finally calls adf.post
 * with the trackpoint id and page name. formData fills the data object from DefaultParameters and
 * the trackpoint type, and for start and regular trackpoints it collects custom event objects from
 * formCustomEventFileObject. Callers use start, then the optional setters, then build.
 */
package com.ixridor.adformtrackingsdk.web;

import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;
import com.ixridor.adformtrackingsdk.interfaces.CustomParams;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBuilder3 {
    private TrackPoint trackPoint;
    private DefaultParameters defaultParameters;

    private String callbackHeader;

    /**
     * HEADER_1 opens the head element and HEADER_2 closes it, so build places the callback header
     * between them.
     */
    public String HEADER_1 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n" +
            "\"http://www.w3.org/TR/html4/loose.dtd\">\n" +
            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
            "<head>\n";

    public String HEADER_2 = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
            "<title>" + TRACKER + "</title>\n" +
            "</head>\n" +
            "<body>\n";

    public static final String VERSION = "1.0";
    public static final String TRACKER = "Android.1.1";
    public static final String FACEBOOK_API = "2.2";

    public final String FOOTER = "</body>\n" +
            "</html>";

    private ArrayList<FBEvent> events;

    /**
     * advertiser_id and attribution are written only when non-null; the other DefaultParameters
     * values are always written. DOWNLOAD gives the event MOBILE_APP_INSTALL, START, UPDATE and
     * REGULAR give CUSTOM_APP_EVENTS, and any other type gets no event key.
     */
    private JSONObject formData() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("sdk", defaultParameters.getSdk());

        if (defaultParameters.getAdvertisingId() != null) {
            data.put("advertiser_id", defaultParameters.getAdvertisingId());
        }

        data.put("advertiser_tracking_enabled", defaultParameters.isAdvertisingIdEnabled());
        data.put("application_tracking_enabled", defaultParameters.isApplicationTrackingEnabled());

        data.put("application_package_name", defaultParameters.getApplicationPackageName());

        data.put("bundle_version", defaultParameters.getBundleVersion());
        data.put("bundle_short_version", String.valueOf(defaultParameters.getBundleShortVersion()));
        data.put("extinfo", defaultParameters.getExtInfo());

        if (defaultParameters.getAttributionId() != null) {
            data.put("attribution", defaultParameters.getAttributionId());
        }

        data.put("format", "json");
        data.put("auto_publish", false);

        if (trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
            data.put("event", "MOBILE_APP_INSTALL");
        }

        if (trackPoint.getType() == TrackPoint.TrackType.START || trackPoint.getType() == TrackPoint.TrackType.UPDATE || trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            data.put("event", "CUSTOM_APP_EVENTS");
        }

        data.put("facebook_api", FACEBOOK_API);

        // only if it is START or REGULAR
        if (trackPoint.getType() == TrackPoint.TrackType.START || trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
            // Events from setEvents come first and the trackpoint's own named event comes last;
            // the array is written even when it stays empty.
            JSONArray customEventsFile = new JSONArray();

            if (events != null && events.size() > 0) {
                for (FBEvent event : events) {
                    // Each FBEvent supplies both the fixed fields (name, time, value, ui) and the
                    // extra params.
                    JSONObject eventObject = formCustomEventFileObject(event, event);
                    if (eventObject != null) {
                        customEventsFile.put(eventObject);
                    }
                }
            }

            if (!TextUtils.isEmpty(trackPoint.getEventName())) {
                // The trackpoint is passed with null params, so its parameters are not copied into
                // the event; they reach the page through formOrder instead.
                JSONObject eventObject = formCustomEventFileObject(trackPoint, null);
                if (eventObject != null) {
                    customEventsFile.put(eventObject);
                }
            }

            data.put("custom_events_file", customEventsFile);
        }

        return data;
    }

    /**
     * Copies the parameters into a JSON object, or returns null for a null or empty map, which
     * makes build skip the createOrder call.
     */
    private JSONObject formOrder(HashMap<String, String> params) throws JSONException {
        JSONObject jsonObject = null;

        if (params != null && params.size() != 0) {
            jsonObject = new JSONObject();
            for (String key : params.keySet()) {
                jsonObject.put(key, params.get(key));
            }
        }

        return jsonObject;
    }

    /**
     * Joins the app and section names with a bar, e.g. Shop and Cart give Shop|Cart, and a null
     * app name is written as null. A null section throws BuildException, and because build calls
     * this last, the exception comes only after the rest of the page is assembled.
     */
    private String formPageName() throws BuildException {
        String pageName = "";
        pageName += trackPoint.getAppName();
        if (trackPoint.getSectionName() != null) {
            pageName += "|" + trackPoint.getSectionName();
        } else {
            throw new BuildException("Trying to send TrackPoint with empty section name.");
        }
        return pageName;
    }

    private JSBuilder3(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        this.trackPoint = trackPoint;
        this.defaultParameters = defaultParameters;
    }


    public static JSBuilder3 start(TrackPoint trackPoint, DefaultParameters defaultParameters) {
        return new JSBuilder3(trackPoint, defaultParameters);
    }


    /**
     * A missing trackPoint or defaultParameters throws BuildException, but a JSONException is
     * printed and turned into a null return, so callers must handle both outcomes.
     */
    public String build() throws BuildException {
        if (trackPoint == null) {
            throw new BuildException("TrackPoint is missing.");
        }

        if (defaultParameters == null) {
            throw new BuildException("DefaultParameters are missing.");
        }

        try {
            JSONObject data = formData();

            StringBuilder builder = new StringBuilder();
            builder.append(HEADER_1);

            // callback goes into the head section
            builder.append(!TextUtils.isEmpty(callbackHeader) ? callbackHeader : "");

            builder.append(HEADER_2);

            builder.append("    <script type=\"text/javascript\" src=\"https://track.adform.net/serving/scripts/trackpoint/\"></script>\n");
            builder.append("    <script type=\"text/javascript\">\n");
            builder.append("        var adfJson = {\n");
            builder.append("            \"version\": \"" + VERSION + "\",\n");
            builder.append("            \"tracker\": \""+ TRACKER +"\",\n");

            // This top-level event can differ from data.event; for example an UPDATE trackpoint
            // gets MOBILE_APP_UPDATE here but CUSTOM_APP_EVENTS inside data.
            if (trackPoint.getType() == TrackPoint.TrackType.DOWNLOAD) {
                builder.append("            \"event\": \"MOBILE_APP_INSTALL\",\n");
            }

            if (trackPoint.getType() == TrackPoint.TrackType.UPDATE) {
                builder.append("            \"event\": \"MOBILE_APP_UPDATE\",\n");
            }

            if (trackPoint.getType() == TrackPoint.TrackType.START) {
                builder.append("            \"event\": \"MOBILE_APP_START\",\n");
            }

            if (trackPoint.getType() == TrackPoint.TrackType.REGULAR) {
                builder.append("            \"event\": \"CUSTOM_APP_EVENT\",\n");
            }

            // The data object is pretty-printed with an indent of four spaces.
            builder.append("            \"data\": " + data.toString(4) + "\n");
            builder.append("        };\n");

            JSONObject order = formOrder(trackPoint.getParameters());

            if (order != null) {
                builder.append(String.format("        adf.createOrder(%s);\n", order.toString(4)));
            }
            // The trackpoint id is inserted as-is as a JavaScript expression, while
            // JSONObject.quote quotes and escapes the page name, e.g. id 123 and page Shop|Cart
            // give adf.post(123,"Shop|Cart", adfJson);.
            builder.append(String.format("        adf.post(%s,%s, adfJson);\n", trackPoint.getTrackPointId(),
                    JSONObject.quote(formPageName())));

            builder.append("    </script>\n");
            builder.append(FOOTER);

            return builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Builds one custom event in an anonymous JSONObject subclass whose initializer does the puts,
     * so a JSONException there is caught below and leaves null, which callers skip. _valueToSum
     * appears only when positive, and _ui falls back to no_ui when empty. Extra params are put
     * after these keys, so a param with the same name replaces the fixed value.
     */
    protected JSONObject formCustomEventFileObject(final CustomVars customEvent, final CustomParams customParams) {
        JSONObject eventObject = null;
        try {
            eventObject = new JSONObject() {{
                this.put("_eventName", customEvent.getEventName());
                this.put("_logTime", customEvent.getLogTime());

                if (customEvent.getValueToSum() > 0) {
                    this.put("_valueToSum", customEvent.getValueToSum());
                }

                if (!TextUtils.isEmpty(customEvent.getUi())) {
                    this.put("_ui", customEvent.getUi());
                } else {
                    this.put("_ui", "no_ui");
                }

                if (customParams != null && customParams.getParams() != null && customParams.getParams().size() > 0) {
                    for (String key : customParams.getParams().keySet()) {
                        this.put(key, customParams.getParams().get(key));
                    }
                }
            }};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventObject;
    }

    public JSBuilder3 setCallbackHeader(String callbackHeader) {
        this.callbackHeader = callbackHeader;
        return this;
    }

    /**
     * Only the list reference is stored, so entries added to the list before build are still
     * included.
     */
    public JSBuilder3 setEvents(ArrayList<FBEvent> events) {
        this.events = events;
        return this;
    }
}
