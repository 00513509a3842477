/*
 * Routes each setLog call by LOGTYPE to the matching android.util.Log level. BuildConfig.DEBUG is
 * false in release builds, so setLog returns before logging there.
 */
package com.torberio.scoopnews.configs;

import android.util.Log;

import com.torberio.scoopnews.BuildConfig;

/**
 * Log wrapper over android.util.Log. Nothing is written in a release build.
 */
public class Logging {

    public enum LOGTYPE {
        info, debug, error, verbose
    }

    /**
     * e may be null; when given, its stack trace goes with the message.
     */
    public static void setLog(LOGTYPE type, String tag, String msg, Exception e) {
        // The check runs first, so release builds skip even the switch; the message string has
        // still been built by the caller.
        if (!BuildConfig.DEBUG) {
            return;
        }
        switch (type) {
            case info:
                Log.i(tag, msg, e);
                break;
            case debug:
                Log.d(tag, msg, e);
                break;
            case error:
                Log.e(tag, msg, e);
                break;
            case verbose:
                Log.v(tag, msg, e);
                break;
        }
    }
}
