/*
 * Keeps the application context in a static field, set in onCreate before any activity, service or
 * receiver of the process runs; getContext returns null before that.
 */
package com.torberio.scoopnews.appllication;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context so the models can reach the database
 * from anywhere, the widget included.
 */
public class AppDelegate extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
