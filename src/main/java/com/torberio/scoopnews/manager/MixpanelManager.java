/*
 * Every tracked event becomes a single info log line that holds the event name and its parameter
 * map.
 */
package com.torberio.scoopnews.manager;

import android.content.Context;

import com.torberio.scoopnews.configs.Logging;

import java.util.HashMap;

/**
 * Tracked events. No analytics service is used: each event and its parameters go to the log.
 */
public class MixpanelManager {

    /**
     * getName gives the fully qualified class name, so log lines appear under
     * "com.torberio.scoopnews.manager.MixpanelManager".
     */
    private static final String TAG = MixpanelManager.class.getName();

    public static void logEventWithMixpanel(Context context, String event, HashMap<String, String> params) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "event : " + event + " params : " + params, null);
    }
}
