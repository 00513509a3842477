/*
 * Holds one request's settings as plain fields, which TaskConnection reads on its worker thread;
 * nothing here is checked. Each optional header is a flag paired with a value, and the value is
 * sent only while its flag is true, so setting a value alone adds no header. A new model is a GET
 * with an empty query string, no body and caching off. The url and the name/value list have no
 * default and must be set before a request, or a form request, runs.
 */
package com.torberio.requestmanagement;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Describes one request for TaskConnection: method, URL, GET parameters, an optional form body
 * and the optional Authorization, device id, version and Content-Type headers.
 */
public class RequestModel {

    /**
     * Kept for callers; TaskConnection never reads it.
     */
    private Context context;
    private String url;
    private String requestMethod = "GET";
    /**
     * Empty rather than null by default; TaskConnection appends it only when its length is above
     * zero.
     */
    private String requestParams = "";
    private Object tag;

    /**
     * When true, TaskConnection walks listNameValuePair to build the body, so the list must then
     * be set.
     */
    private boolean form;
    private List<NameValuePair> listNameValuePair;

    private boolean needAuthorization;
    private String authorizationValue;
    private boolean needDeviceId;
    private String deviceIdValue;
    private boolean needVersionHeader;
    private String versionHeaderParam;
    /**
     * When true, contentTypeValue is sent as Content-Type and takes precedence over the form
     * default.
     */
    private boolean contentType;
    private String contentTypeValue;
    /**
     * False by default, so responses are not taken from the HTTP cache unless asked for.
     */
    private boolean needCache;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    /** "GET", "POST", "PUT" or "DELETE". */
    public void setRequestMethod(String requestMethod) {
        // Any other string makes HttpURLConnection.setRequestMethod throw a ProtocolException, an
        // IOException, which TaskConnection reports as code 600.
        this.requestMethod = requestMethod;
    }

    public String getRequestParams() {
        return requestParams;
    }

    /** Query string appended to the URL, without the leading "?" or "&". */
    public void setRequestParams(String requestParams) {
        // TaskConnection does not encode it, so names and values must already be URL-encoded.
        this.requestParams = requestParams;
    }

    public Object getTag() {
        return tag;
    }

    /** Used as the callbacks' tag when none is set on the TaskConnection. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isForm() {
        return form;
    }

    /** When true the name/value list is sent as an x-www-form-urlencoded body. */
    public void setForm(boolean form) {
        this.form = form;
    }

    public List<NameValuePair> getListNameValuePair() {
        return listNameValuePair;
    }

    public void setListNameValuePair(List<NameValuePair> listNameValuePair) {
        this.listNameValuePair = listNameValuePair;
    }

    public boolean isNeedAuthorization() {
        return needAuthorization;
    }

    public void setNeedAuthorization(boolean needAuthorization) {
        this.needAuthorization = needAuthorization;
    }

    public String getAuthorizationValue() {
        return authorizationValue;
    }

    /** The session key, sent as the Authorization header. */
    public void setAuthorizationValue(String authorizationValue) {
        this.authorizationValue = authorizationValue;
    }

    public boolean isNeedDeviceId() {
        return needDeviceId;
    }

    public void setNeedDeviceId(boolean needDeviceId) {
        this.needDeviceId = needDeviceId;
    }

    public String getDeviceIdValue() {
        return deviceIdValue;
    }

    /** Sent as the "device_id" header. */
    public void setDeviceIdValue(String deviceIdValue) {
        this.deviceIdValue = deviceIdValue;
    }

    public boolean isNeedVersionHeader() {
        return needVersionHeader;
    }

    public void setNeedVersionHeader(boolean needVersionHeader) {
        this.needVersionHeader = needVersionHeader;
    }

    public String getVersionHeaderParam() {
        return versionHeaderParam;
    }

    /** Sent as the "version" header. */
    public void setVersionHeaderParam(String versionHeaderParam) {
        this.versionHeaderParam = versionHeaderParam;
    }

    public boolean isContentType() {
        return contentType;
    }

    public void setContentType(boolean contentType) {
        this.contentType = contentType;
    }

    public String getContentTypeValue() {
        return contentTypeValue;
    }

    public void setContentTypeValue(String contentTypeValue) {
        this.contentTypeValue = contentTypeValue;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    /** Passed to HttpURLConnection.setUseCaches. */
    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }
}
