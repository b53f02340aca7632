/*
 * Builds a single log string from an OkHttp call and its response, pulling the request body or
 * query and the response headers, code and body without consuming the response.
 */
package com.dorrito.stockapp.serverapis.error;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;

public class ServerAPIErrorUtil {

/**
 * Copies the body into an okio Buffer and reads it as UTF-8; a null body yields an empty string
 * and a write failure yields a fixed marker text.
 */
private static String requestBodyToString(RequestBody requestBody) {
        if (requestBody == null) {
        return "";
        }
        try {
final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return buffer.readUtf8();
        } catch (IOException e) {
        return "bodyToString issue";
        }
        }

/**
 * Either argument may be null, and its part is then left out; a GET with query a=1 starts
 * Request{query = a=1}, followed by a new line and Response{...}.
 */
public static String buildRequestResponseLog(Call request, Response response) {
        String log = "";
        if (request != null) {
        log += "Request{";
        if(request.request().method().equals("POST")) {
        log += "body = " + requestBodyToString(request.request().body());
        } else if(request.request().method().equals("GET")) {
        log += "query = " + request.request().url().query();
        }
        log += "},";
        }
        if (response != null) {
        log += "\n Response{";
        try {
        log += "x-amzn-RequestId = " + response.header("x-amzn-RequestId") + ", ";
        log += "x-lambda-RequestId = " + response.header("x-lambda-RequestId") + ", ";
        log += "code = " + response.code() + ", ";
        if (response.body() != null) {
        // The body text is added only when this value is under 10000000; otherwise the entry ends
        // after the code. It is peeked, so the body stays unread for the callback.
        if (response.body().contentLength() < 10000000) {
        log += "body = " + response.peekBody(10000000).string();
        }
        }
        } catch (Exception ex) {
        // A failure while reading the response leaves a partial entry, and the closing brace is
        // still appended below.
        ex.printStackTrace();
        }
        log += "}";
        }
        return log;
        }
        }
