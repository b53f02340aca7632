/*
 * An OkHttp interceptor that re-sends the same request inside the chain while the response looks
 * retryable, sleeping between attempts with ExponentialBackOffRetryStrategy. The backoff runs on
 * the calling thread, so one call can be held for many seconds before its final response is
 * returned.
 */
package com.dorrito.stockapp.serverapis;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private boolean allowsRetry(ExponentialBackOffRetryStrategy strategy) {
        if (strategy == null) {
            return true;
        }
        return strategy.hasTriesLeft();
    }

    // A missing response, rate limiting and server errors are retried.
    private boolean isRetryableResponse(Response response) {
        if (response == null) {
            return true;
        }
        return response.code() == 429 || response.code() >= 500;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The strategy is created lazily, so a first good response creates none; a null strategy
        // counts as allowing a retry.
        ExponentialBackOffRetryStrategy exponentialBackOffRetryStrategy = null;

        // With the default strategy this loop re-sends the request up to four times, three times
        // after a sleep and once immediately, for up to five requests in all.
        while (isRetryableResponse(response) && allowsRetry(exponentialBackOffRetryStrategy)) {
            if (exponentialBackOffRetryStrategy == null) {
                exponentialBackOffRetryStrategy = new ExponentialBackOffRetryStrategy();
            }
            Log.d("jdoe_intercept", "Request is not successful applying backoff retry = " + exponentialBackOffRetryStrategy.getTriesLeft() + "\n = " + exponentialBackOffRetryStrategy);
            exponentialBackOffRetryStrategy.backOff();
            if (response != null) {
                // Whether the request was successful or not, close the previous response to free up resources
                response.close();
            }
            response = chain.proceed(request);
        }

        // Once tries run out, the last response is returned as it is, even if it is still a 429 or
        // a 5xx.
        return response;
    }

}
