/*
 * Holds one background request: the api, the CGI response class, string params, a priority, an
 * optional listener and file path, and a caller-chosen id. Every shorter constructor delegates to
 * the full one. They fill in priority 10, a null file path, or an empty params array. Equality and
 * hashing use the request id when it is positive, so two instances with the same positive id count
 * as equal.
 */
package com.quateren.vyuan.net.backstage;

import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;

/**
 * 后台请求描述
 * 包含接口、返回类型、参数、优先级及完成监听
 */

public class RequestBackstage {

    private RequestApi api;
    private Class<? extends CGI> cgi;
    private String[] params;
    /**
     * Used when no priority is given; BackstageRequestManager serves higher values first.
     */
    private int priority = 10;

    private OnBackstageRequestListener listener;

    private String filePath;

    /**
     * Only positive values take part in equals and hashCode; zero or a negative value falls back
     * to object identity.
     */
    private long requestId;

    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, int priority, OnBackstageRequestListener listener, String filePath, String... params) {
        requestId = reqeustId;
        this.api = api;
        this.cgi = cgi;
        this.filePath = filePath;
        this.priority = priority;
        this.listener = listener;
        this.params = params;
    }

    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, OnBackstageRequestListener listener, String... params) {
        // Passing no varargs gives an empty params array.
        this(reqeustId, api, cgi, 10, listener, null, params);
    }

    /**
     * A call with exactly one String after the listener resolves here rather than to the varargs
     * overload, so that String becomes the file path, not a param.
     */
    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, OnBackstageRequestListener listener, String filePath) {
        this(reqeustId, api, cgi, 10, listener, filePath, new String[0]);
    }

    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, OnBackstageRequestListener listener, String filePath, String... params) {
        this(reqeustId, api, cgi, 10, listener, filePath, params);
    }

    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, int priority, OnBackstageRequestListener listener, String... params) {
        this(reqeustId, api, cgi, priority, listener, null, params);
    }

    public RequestBackstage(long reqeustId, RequestApi api, Class<? extends CGI> cgi, int priority, OnBackstageRequestListener listener, String filePath) {
        this(reqeustId, api, cgi, priority, listener, filePath, new String[0]);
    }

    public RequestApi getApi() {
        return api;
    }

    public Class<? extends CGI> getCgi() {
        return cgi;
    }

    public String getFilepath() {
        return filePath;
    }

    public String[] getParams() {
        return params;
    }

    public int getPriority() {
        return priority;
    }

    public OnBackstageRequestListener getListener() {
        return listener;
    }

    public long getRequestId() {
        return requestId;
    }

    @Override
    public boolean equals(Object o) {
        // Example: two instances with id 5 are equal; two with id 0 are equal only if they are the
        // same object.
        if (o != null && ((RequestBackstage) o).requestId > 0 && ((RequestBackstage) o).requestId == requestId)
            return true;
        else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the two halves of the long together, matching the equals rule so that equal
        // positive ids hash alike; other ids use the identity hash.
        return requestId > 0 ? (int) (requestId ^ (requestId >>> 32)) : super.hashCode();
    }

}
