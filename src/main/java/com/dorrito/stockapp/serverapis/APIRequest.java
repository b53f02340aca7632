package com.dorrito.stockapp.serverapis;

import com.google.gson.Gson;

import java.util.Map;

/**
 * One backend call: a path under APIConstants.BASE_URL, its method, and a JSON body (POST) or
 * query parameters (GET). The retry count is AlertAPIImpl's wait counter.
 */
public class APIRequest {
    private final String path;
    private final String method;
    private String body;
    private Map<String, String> params;
    private int retryCount;

    public APIRequest(String path, String method, String body) {
        this.path = path;
        this.method = method;
        this.body = body;
    }

    public APIRequest(String path, String method, Map<String, String> params) {
        this(path, method, (String) null);
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
