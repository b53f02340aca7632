package com.dorrito.stockapp.serverapis;

import okhttp3.ResponseBody;

/**
 * The result of one backend call: its success, the response body (null on a network failure)
 * and whether a retry is worthwhile.
 */
public interface APICallbackResult {
    void onResult(boolean isSuccess, ResponseBody body, boolean shouldRetry);
}
