/*
 * Builds each backend call from an APIRequest and queues it on a client derived from APIExecutor's
 * shared client with a RetryInterceptor added. The URL is APIConstants.BASE_URL plus the request's
 * path, passed through APIExecutor.resolve so a stockapp.server override applies, and then the
 * request's parameters are appended. The outcome goes to a BasicAPICallback that carries the path.
 */
package com.dorrito.stockapp.serverapis;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends backend requests asynchronously through APIExecutor's client, with RetryInterceptor's
 * back-off, and hands each outcome to BasicAPICallback.
 */
public class APIExecutorServiceCommunicator {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static APIExecutorServiceCommunicator instance;
    private OkHttpClient client;

    public static synchronized APIExecutorServiceCommunicator getInstance() {
        if (instance == null) {
            instance = new APIExecutorServiceCommunicator();
        }
        return instance;
    }

    /**
     * Lazy and synchronized, so concurrent first sends build the derived client only once;
     * newBuilder keeps the shared client's pool and dispatcher.
     */
    public synchronized void start() {
        if (client == null) {
            client = APIExecutor.getInstance().getClient().newBuilder()
                    .addInterceptor(new RetryInterceptor()).build();
        }
    }

    public void sendRequest(APIRequest request, APICallbackResult callback) {
        start();
        // BASE_URL is read on each send, so a new value applies to later requests.
        HttpUrl.Builder url = APIExecutor.resolve(APIConstants.BASE_URL + request.getPath()).newBuilder();
        if (request.getParams() != null) {
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                // addQueryParameter percent-encodes both key and value.
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        // OkHttp requires a body for POST, so a POST request built with parameters and no body
        // makes method() throw.
        RequestBody body = request.getBody() == null ? null : RequestBody.create(JSON, request.getBody());
        Request httpRequest = new Request.Builder().url(url.build()).method(request.getMethod(), body).build();
        client.newCall(httpRequest).enqueue(new BasicAPICallback(request.getPath(), callback));
    }
}
