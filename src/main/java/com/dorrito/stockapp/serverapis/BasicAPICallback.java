/*
 * Turns an OkHttp callback into exactly one APICallbackResult call per request, reporting failed
 * responses and I/O exceptions under the request's name. Every outcome reaches the callback as a
 * success flag, an optional body and a hint on whether retrying is worthwhile.
 */
package com.dorrito.stockapp.serverapis;

import android.util.Log;

import com.dorrito.stockapp.serverapis.error.ServerAPIErrorReporter;
import com.dorrito.stockapp.serverapis.error.ServerAPIErrorRetryUtils;
import com.dorrito.stockapp.serverapis.error.ServerAPIErrorUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class BasicAPICallback implements Callback {

    private final String TAG = "jdoe_api";
    private String nameOfRequest;
    private APICallbackResult callback;

    public BasicAPICallback(String nameOfRequest, APICallbackResult callback) {
        this.nameOfRequest = nameOfRequest;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-2xx response is reported here but still passed on below, so the callback sees both
        // successes and failures.
        if(!response.isSuccessful()){
            ServerAPIErrorReporter.getInstance().reportApiError(nameOfRequest, ServerAPIErrorUtil.buildRequestResponseLog(call, response));
        }
        if(callback != null) {
            // The retry hint comes from the status code, and the body is handed over without being
            // closed by this callback.
            callback.onResult(response.isSuccessful(), response.body(), ServerAPIErrorRetryUtils.shouldRetryOnCode(response.code()));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if(callback != null) {
            // There is no response on failure, so the body is null and the retry hint depends only
            // on the exception type.
            callback.onResult(false, null, ServerAPIErrorRetryUtils.isRetriableException(e));
        }
        Log.d(TAG, "Exception in api " + nameOfRequest + " is = " + e);
        ServerAPIErrorReporter.getInstance().reportApiException(nameOfRequest, ServerAPIErrorUtil.buildRequestResponseLog(call, null), e);
    }
}
