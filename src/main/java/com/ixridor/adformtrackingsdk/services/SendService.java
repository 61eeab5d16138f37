/*
 * Keeps at most one page loading at a time. sendNext takes the first stored point, marks loading
 * and hands the point to NetworkLoader. onLoadingFinished then removes the point and its events
 * and calls sendNext again. The flags are read by Runnables posted to the main looper, and the
 * finish callback is moved there too. While offline, sending is retried every 30 seconds rather
 * than on a network change.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.NetworkConnectionUtils;
import com.ixridor.adformtrackingsdk.web.NetworkLoader;

import java.util.ArrayList;

/**
 * Sends the queued points one page at a time, oldest first, while started and online. Runs on the
 * main thread.
 */
public class SendService implements NetworkLoader.LoadCallbacks {

    public interface DBBridge {
        void addTrackPoint(TrackPoint trackPoint);

        ArrayList<FBEvent> fbEvents();

        TrackPoint getFirstTrackPoint();

        void removeFbEvents(ArrayList<? extends CustomVars> customVars);

        void removeTrackPoint(TrackPoint trackPoint);
    }

    private static final long RETRY_DELAY_MSECS = 30000;

    private final Context context;
    private final DBBridge bridge;
    private final NetworkLoader networkLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;
    private boolean loading = false;

    /**
     * A single instance, so removeCallbacks in schedule and stop can cancel the pending run.
     */
    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendNext();
        }
    };

    public SendService(Context context, DBBridge bridge) {
        this.context = context;
        this.bridge = bridge;
        this.networkLoader = new NetworkLoader(context, this);
    }

    public void sendTrackPoint(TrackPoint trackPoint) {
        bridge.addTrackPoint(trackPoint);
        schedule(0);
    }

    public void start() {
        started = true;
        schedule(0);
    }

    public void stop() {
        started = false;
        // A page that is already loading still finishes; its callback calls sendNext, which
        // returns while started is false.
        handler.removeCallbacks(sendRunnable);
    }

    /**
     * Arrives on the page's JavaScript thread.
     */
    @Override
    public void onLoadingFinished(final TrackPoint point, final ArrayList<? extends CustomVars> events) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bridge.removeTrackPoint(point);
                bridge.removeFbEvents(events);
                loading = false;
                sendNext();
            }
        });
    }

    private void schedule(long delayMillis) {
        // Removing first keeps only one run pending, so schedule(0) replaces a pending 30 second
        // retry.
        handler.removeCallbacks(sendRunnable);
        handler.postDelayed(sendRunnable, delayMillis);
    }

    private void sendNext() {
        if (!started || loading) {
            return;
        }
        TrackPoint point = bridge.getFirstTrackPoint();
        if (point == null) {
            // Nothing is scheduled on an empty queue; the next sendTrackPoint or start wakes the
            // loop again.
            return;
        }
        if (!NetworkConnectionUtils.isAvailable(context)) {
            schedule(RETRY_DELAY_MSECS);
            return;
        }
        loading = true;
        // START and REGULAR pages carry the stored app events.
        TrackPoint.TrackType type = point.getType();
        // Other types pass null, which leaves the stored events for a later START or REGULAR page.
        networkLoader.load(point, type == TrackPoint.TrackType.START || type == TrackPoint.TrackType.REGULAR
                ? bridge.fbEvents() : null);
    }
}
