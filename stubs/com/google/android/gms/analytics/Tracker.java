/*
 * Stand-in for Google Play services' analytics Tracker: it writes each hit, with the screen name
 * set at the time, to the log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", mScreenName + " " + hit);
    }
}
