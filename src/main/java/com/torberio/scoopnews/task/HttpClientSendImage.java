/*
 * Writes a multipart body by hand onto the connection's output stream. Each part is a "--" +
 * boundary line, its headers, a blank line, the content and a CRLF, and the body ends with "--" +
 * boundary + "--". connection and out are set only by connectForMultipart, so calling the other
 * methods first throws a NullPointerException. Each instance serves one request.
 */
package com.torberio.scoopnews.task;

import android.content.Context;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST with the signed-in user's session key as the Authorization
 * header and the "device_id" header, the same headers TaskConnection sends. It blocks, so it is
 * used off the UI thread. Use: connectForMultipart, then addFilePart/addFormPart, then
 * finishMultipart, then getResponse.
 */
public class HttpClientSendImage {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final String url;
    private final Context ctx;
    /**
     * The boundary is per instance and is built from the current time in milliseconds.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private HttpURLConnection connection;
    private OutputStream out;

    public HttpClientSendImage(String url, Context ctx) {
        this.url = url;
        this.ctx = ctx;
    }

    public void connectForMultipart() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 seconds to connect and 30 seconds to wait for data.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Authorization", SaveSharedPreference.getSessionKey(ctx));
        connection.setRequestProperty("device_id", Util.getDeviceId(ctx));
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Request properties must be set before connect. After getOutputStream, only body bytes
        // can be written.
        connection.connect();
        out = connection.getOutputStream();
    }

    public void addFormPart(String name, String value) throws IOException {
        writeText(TWO_HYPHENS + boundary + LINE_END);
        writeText("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        writeText("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        writeText(LINE_END);
        // For name "caption" and value "hi", the part reads "--" + boundary, the disposition and
        // content-type lines, an empty line, then "hi" followed by CRLF.
        writeText(value + LINE_END);
    }

    public void addFilePart(String name, String fileName, byte[] data) throws IOException {
        writeText(TWO_HYPHENS + boundary + LINE_END);
        writeText("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
        writeText("Content-Type: application/octet-stream" + LINE_END);
        writeText(LINE_END);
        // File bytes are written raw, with no encoding, between the blank line and the closing
        // CRLF.
        out.write(data);
        writeText(LINE_END);
    }

    public void finishMultipart() throws IOException {
        // The trailing "--" marks the last part. Closing the stream ends the body, so no parts can
        // follow.
        writeText(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        out.close();
    }

    /** The response body; an HTTP error status throws an IOException. */
    public String getResponse() throws IOException {
        // getInputStream waits for the server's reply, which is where a status of 400 or above
        // turns into the IOException.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        connection.disconnect();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    private void writeText(String text) throws IOException {
        // Headers and form values are all sent as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
    }
}
