/*
 * Every call only logs the event name and its parameters at info level. The log tag is the tracker
 * argument the caller passes in, not TRACKER unless the caller passes getTracker().
 */
package com.torberio.scoopnews.manager;

import android.content.Context;

import com.torberio.scoopnews.configs.Logging;

import java.util.HashMap;

/**
 * Screen and action events. No analytics service is used: each event and its parameters go to the
 * log under the tracker's name.
 */
public class GoogleAnalyticManager {

    private static final String TRACKER = "GoogleAnalytics";

    /**
     * The name the events are logged under.
     */
    public static String getTracker() {
        return TRACKER;
    }

    public static void logEventWithGANew(Context context, String event, HashMap<String, String> params, String tracker) {
        // The parameters are printed through HashMap.toString, for example "{screen=home}". The
        // order of several entries is not defined.
        Logging.setLog(Logging.LOGTYPE.info, tracker, "event : " + event + " params : " + params, null);
    }
}
