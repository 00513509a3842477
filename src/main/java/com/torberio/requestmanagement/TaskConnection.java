/*
 * Performs one HTTP exchange with HttpURLConnection on a new thread and posts each callback
 * through a Handler on the main looper. executeRequest fixes the tag, runs onPreExecute on the
 * main thread and then starts request. request builds the URL and headers from the RequestModel,
 * writes a form body if one is asked for, reads the success or error stream and parses it as a
 * JSON object. The model and listener must be set before executeRequest.
 */
package com.torberio.requestmanagement;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs the request a RequestModel describes on its own thread and reports the result to the
 * listener on the UI thread. Code 408 means a time-out and 600 means no connection.
 */
public class TaskConnection {

    private static final String TAG = "TaskConnection";

    /**
     * 408 is the HTTP Request Timeout status. 600 lies above the 100..599 range of HTTP codes, so
     * it cannot clash with a real response.
     */
    public static final int CODE_TIME_OUT = 408;
    public static final int CODE_NO_CONNECTION = 600;

    /**
     * Milliseconds. Going over either limit throws SocketTimeoutException, which is reported as
     * CODE_TIME_OUT.
     */
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 30000;

    public interface TaskConnectionListener {
        void onPreExecute();

        void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode);

        void onTaskRequestSuccess(Object tag, JSONObject response);

        /** response is the error body as a JSON object, or an empty one. */
        void onTaskRequestFailed(Object tag, JSONObject response, int responseCode);
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestModel requestModel;
    private TaskConnectionListener listener;
    private Object tag;

    public void setRequestModel(RequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public void setTaskConnectionListener(TaskConnectionListener listener) {
        this.listener = listener;
    }

    /** Handed back as the callbacks' tag; when unset, the RequestModel's tag is used. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void executeRequest() {
        // Read before the thread starts, so a later setTag does not change the tag of a request
        // already running.
        final Object requestTag = tag != null ? tag : requestModel.getTag();

        // From another thread onPreExecute is posted. It still reaches the listener before the
        // result callback, because that callback is posted later to the same queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onPreExecute();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreExecute();
                }
            });
        }

        // Each call starts its own thread, so one TaskConnection can run several requests at once
        // with the same model and listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(requestTag);
            }
        }).start();
    }

    private void request(final Object requestTag) {
        try {
            String url = requestModel.getUrl();
            String params = requestModel.getRequestParams();
            if (params.length() > 0) {
                // For example, url "/news?page=1" with params "id=7" gives "/news?page=1&id=7",
                // and url "/news" gives "/news?id=7".
                url += (url.contains("?") ? "&" : "?") + params;
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIME_OUT);
            connection.setReadTimeout(READ_TIME_OUT);
            connection.setRequestMethod(requestModel.getRequestMethod());
            connection.setUseCaches(requestModel.isNeedCache());

            if (requestModel.isNeedAuthorization()) {
                connection.setRequestProperty("Authorization", requestModel.getAuthorizationValue());
            }
            if (requestModel.isNeedDeviceId()) {
                connection.setRequestProperty("device_id", requestModel.getDeviceIdValue());
            }
            if (requestModel.isNeedVersionHeader()) {
                connection.setRequestProperty("version", requestModel.getVersionHeaderParam());
            }
            // An explicit Content-Type wins. A form body without one falls back to the urlencoded
            // type that formBody's encoding matches.
            if (requestModel.isContentType()) {
                connection.setRequestProperty("Content-Type", requestModel.getContentTypeValue());
            } else if (requestModel.isForm()) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            if (requestModel.isForm()) {
                // getOutputStream connects and sends the request, so every header must be set
                // above this point.
                byte[] body = formBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            // getResponseCode does not throw for 4xx or 5xx codes. Only 2xx reads getInputStream;
            // other codes read getErrorStream, which can be null when there is no body.
            final int responseCode = connection.getResponseCode();
            boolean isSuccess = responseCode >= 200 && responseCode < 300;
            String body = readBody(isSuccess ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            Log.i(TAG, requestModel.getRequestMethod() + " " + url + " : " + responseCode);

            JSONObject json = null;
            try {
                // An empty body or a non-object body such as an array throws here and leaves json
                // null. A 2xx reply without a JSON object then goes to onTaskRequestFailed with an
                // empty object and its real 2xx code.
                json = new JSONObject(body);
            } catch (JSONException e) {
            }

            if (isSuccess && json != null) {
                final JSONObject response = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskRequestSuccess(requestTag, response);
                    }
                });
            } else {
                final JSONObject response = json != null ? json : new JSONObject();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskRequestFailed(requestTag, response, responseCode);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends IOException, so it has to be caught first to tell a
            // time-out apart from other I/O failures, such as an unknown host.
            Log.i(TAG, "time-out : " + e);
            postConnectionFailed(requestTag, CODE_TIME_OUT);
        } catch (IOException e) {
            Log.i(TAG, "no connection : " + e);
            postConnectionFailed(requestTag, CODE_NO_CONNECTION);
        }
    }

    private void postConnectionFailed(final Object requestTag, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskConnectionFailedWithErrorCode(requestTag, code);
            }
        });
    }

    /** For example name "a b" and value "x&y" give "a+b=x%26y"; pairs are joined with "&". */
    private String formBody() throws IOException {
        // A pair with a null value adds only its encoded name, with no "=". An empty list gives an
        // empty body.
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : requestModel.getListNameValuePair()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            if (pair.getValue() != null) {
                body.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    /**
     * Collects the whole stream in 4096-byte chunks and decodes it as UTF-8 once at the end, so
     * multi-byte characters split across chunks stay intact.
     */
    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
