/*
 * Static entry point that forwards app lifecycle calls, track points and settings to one shared
 * Handler, by default a MainHandler, and turns every failure into a log message instead of an
 * exception. The app name, parameters and enabled flag are kept in static fields, so values set
 * before startTracking are pushed into the handler when tracking starts. The expected order is
 * startTracking first, then onResume and onPause around each foreground period, with
 * sendTrackPoint calls in between.
 */
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.services.AppActivator;
import com.ixridor.adformtrackingsdk.utils.ErrorLogger;

import java.util.HashMap;

public class AdformTrackingSdk {

    /**
     * Created eagerly, so the null checks below only matter if this field is ever cleared; any
     * NullPointerException escaping a handler call is logged as ERROR_NO_HANDLER, whatever its
     * real cause.
     */
    private static Handler handler = new MainHandler();

    private static ErrorLogger logger = new ErrorLogger();

    /**
     * Keeps the app name and parameters between calls so startTracking can copy them into the
     * handler.
     */
    private static FakeTrackPoint fakeTrackPoint = new FakeTrackPoint();

    /**
     * Defaults to true and is copied into the handler by startTracking.
     */
    private static boolean enabled = true;

    final public static String
            ERROR_UNHANDLED = "Unhandled error using AdformTrackingSDK",
            ERROR_NO_HANDLER = "Service not started. To start, use startTracking(Context, int)";

    public static void onPause() {
        try {
            handler.onPause();
        } catch (TrackingHandlerException he) {
            logger.e(he.getMessage());
        } catch (NullPointerException he) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    public static void onResume(Context context) {
        try {
            handler.onResume(context);
        } catch (TrackingHandlerException he) {
            logger.e(he.getMessage());
        } catch (NullPointerException he) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    @Deprecated
    public static void onStop() {
        onPause();
    }

    public static void sendTrackPoint(TrackPoint point) {
        try {
            handler.sendTrackPoint(point);
        } catch (IllegalArgumentException e) {
            logger.e(e.getMessage());
        } catch (TrackingHandlerException he) {
            logger.e(he.getMessage());
        } catch (NullPointerException he) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    public static void setAppName(String name) {
        fakeTrackPoint.setAppName(name);
        // Handler errors are swallowed here, but the value is already kept in fakeTrackPoint and
        // is applied again at the next startTracking.
        try {
            if (handler != null)
                handler.setAppName(name);
        } catch (Exception ignored) {
        }
    }


    public static void setEnabled(boolean enable) {
        enabled = enable;
        try {
            if (handler != null)
                handler.setEnabled(enable);
        } catch (Exception ignored) {
        }
    }

    public static void setParameters(HashMap<String, String> parameters) {
        fakeTrackPoint.setParameters(parameters);
        try {
            if (handler != null)
                handler.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    public static void startTracking(Context context, int trackPointId) {
        try {
            // Runs before the handler is touched; an IllegalArgumentException from it or from the
            // handler is logged with its own message.
            AppActivator.activateApp(context);
            if (handler == null)
                handler = new MainHandler();
            // Settings are pushed before handler.startTracking, so the start logic runs with the
            // current app name, parameters and enabled state.
            handler.setAppName(fakeTrackPoint.getAppName());
            handler.setParameters(fakeTrackPoint.getParameters());
            handler.setEnabled(enabled);
            handler.startTracking(context, trackPointId);
        } catch (IllegalArgumentException e) {
            logger.e(e.getMessage());
        } catch (NullPointerException he) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    public interface Handler {

        void onPause() throws TrackingHandlerException;

        void onResume(Context context) throws TrackingHandlerException;

        void sendTrackPoint(TrackPoint track) throws TrackingHandlerException, IllegalArgumentException;

        void setAppName(String appName);

        void setEnabled(boolean enabled);

        void setParameters(HashMap<String, String> parameters);

        void startTracking(Context context, int trackPointId) throws IllegalArgumentException;
    }

}
