/*
 * Application object shared by the activities: it keeps a static reference to itself, a cache of
 * analytics trackers and one Volley request queue, and the tracker cache and the queue are created
 * on first use. getInstance returns null until onCreate has run.
 */
package com.apps.marpharma;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class App extends Application {

    /**
     * Holds one tracker per id and is filled by getTracker.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    private static App instance;

    public static int sessionCounter = 0;

    private RequestQueue requestQueue;

    public enum TrackerId {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }

    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads cannot both miss the cache and create two trackers for the
     * same id. ECOMMERCE_TRACKER falls through to the last branch and uses the global_tracker
     * configuration.
     */
    synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;

            if (trackerId == TrackerId.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }
            else if (trackerId == TrackerId.GLOBAL_TRACKER)
            {
                tracker = analytics.newTracker("UA-00000000-0");
            }
            else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag("VolleyPatterns");
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }
}
