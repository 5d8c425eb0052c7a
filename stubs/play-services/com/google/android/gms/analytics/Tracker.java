package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' Tracker: no analytics service is reached, so no hit is sent. */
public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
