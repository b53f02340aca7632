package com.dorrito.stockapp.serverapis.error;

import f.d0;
import f.e0;
import f.f_2;

import g.e_2;

import java.io.IOException;

public class ServerAPIErrorUtil {

/**
 * A null body gives an empty string. A write failure gives a fixed marker text instead of
 * throwing.
 */
private static String requestBodyToString(d0 requestBody) {
        if (requestBody == null) {
        return "";
        }
        try {
final d0 copy = requestBody;
final e_2 buffer = new e_2();
        copy.g(buffer);
        return buffer.Z0();
        } catch (IOException e) {
        return "bodyToString issue";
        }
        }

/**
 * The body is logged only for POST and the query only for GET; other methods leave an empty
 * Request{}. Errors while reading the response are swallowed, so the closing brace is still added.
 */
public static String buildRequestResponseLog(f_2 request, e0 response) {
        String log = "";
        if (request != null) {
        log += "Request{";
        if(request.n().g().equals("POST")) {
        log += "body = " + requestBodyToString(request.n().a());
        } else if(request.n().g().equals("GET")) {
        log += "query = " + request.n().i().n();
        }
        log += "},";
        }
        if (response != null) {
        log += "\n Response{";
        try {
        log += "x-amzn-RequestId = " + response.L("x-amzn-RequestId") + ", ";
        log += "x-lambda-RequestId = " + response.L("x-lambda-RequestId") + ", ";
        log += "code = " + response.n() + ", ";
        if (response.c() != null) {
        // The body text is added only when this value is under 10000000; otherwise the entry ends
        // after the code.
        if (response.c().e() < 10000000) {
        log += "body = " + response.c().A();
        }
        }
        } catch (Exception ex) {
        ex.printStackTrace();
        }
        log += "}";
        }
        return log;
        }
        }
