package com.dorrito.stockapp.serverapis.error;

/**
 * A backend call that failed, recorded as a non-fatal report.
 */
public class ServerAPIException extends Exception {
    public ServerAPIException(String message) {
        super(message);
    }

    public ServerAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
