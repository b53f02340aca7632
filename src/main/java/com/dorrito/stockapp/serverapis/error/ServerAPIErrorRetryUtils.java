/*
 * Retry policy: every response code counts as retriable, and every IOException except
 * UnknownHostException.
 */
package com.dorrito.stockapp.serverapis.error;

import java.io.IOException;
import java.net.UnknownHostException;

public class ServerAPIErrorRetryUtils {
    public static boolean shouldRetryOnCode(int code) {
        return true;
    }

    public static boolean isRetriableException(IOException e) {
        return !(e instanceof UnknownHostException);
    }
}
