package com.dorrito.stockapp.serverapis;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Owns the one OkHttp client. When the system property stockapp.server is set (for example
 * http://127.0.0.1:8089), every request goes to that server with its own path and query.
 */
public class APIExecutor {
    private static APIExecutor instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized APIExecutor getInstance() {
        if (instance == null) {
            instance = new APIExecutor();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("stockapp.server");
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl local = HttpUrl.get(server);
        return target.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }

    public Response executeSync(String method, String url) throws IOException {
        Request request = new Request.Builder().url(resolve(url)).method(method, null).build();
        return client.newCall(request).execute();
    }

    /**
     * A base URL is valid when a server answers at it without a server error.
     */
    public boolean isBaseUrlValid(String url) {
        try (Response response = executeSync("GET", url)) {
            return response.code() < 500;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
