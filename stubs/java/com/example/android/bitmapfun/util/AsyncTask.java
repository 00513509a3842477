// Stand-in for com.example.android.bitmapfun.util.AsyncTask, the copy of the platform AsyncTask
// in Google's BitmapFun sample: the platform class has its shape, so it is used as it is.
package com.example.android.bitmapfun.util;

/**
 * Inherits everything from the platform AsyncTask, so the executors and scheduling are the
 * platform's own rather than a separate copy's.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
