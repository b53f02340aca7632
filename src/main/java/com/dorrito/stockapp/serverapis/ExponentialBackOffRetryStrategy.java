/*
 * Counts retry attempts and blocks the calling thread for a growing, jittered delay before each
 * one. Callers check hasTriesLeft and then call backOff before the next attempt. Counters are
 * never reset, so one instance serves one request's retry sequence.
 */
package com.dorrito.stockapp.serverapis;

import android.util.Log;

import java.util.Random;

public class ExponentialBackOffRetryStrategy {

    private static final long DEFAULT_WAIT_TIME_IN_MILLIS = 2000;
    private static final int DEFAULT_RETRIES = 3;

    private int numberOfTriesLeft;
    private int maxNumberOfRetriesAllowed;
    /**
     * Cumulative wait: each backOff adds to it, so the delays grow instead of starting again.
     */
    private long timeToWait;
    private long defaultTimeToWait;
    private final Random random = new Random();

    public ExponentialBackOffRetryStrategy() {
        this(DEFAULT_RETRIES, DEFAULT_WAIT_TIME_IN_MILLIS);
    }

    public ExponentialBackOffRetryStrategy(int maxNumberOfRetriesAllowed, long defaultTimeToWait) {
        this.maxNumberOfRetriesAllowed = maxNumberOfRetriesAllowed;
        this.numberOfTriesLeft = maxNumberOfRetriesAllowed;
        this.defaultTimeToWait = defaultTimeToWait;
        this.timeToWait = 0;
    }

    private void sleepBeforeRetry() {
        try {
            long timeToSleep = timeToWait;
            int tries = numberOfTriesLeft;
            Log.d("jdoe_intercept", "Sleeping start for time = " + timeToWait + " numberOfTriesLeft = " + numberOfTriesLeft);
            Thread.sleep(timeToWait);
            Log.d("jdoe_intercept", "Sleeping done for time = " + timeToSleep + " numberOfTriesLeft = " + tries);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean hasTriesLeft() {
        // Zero still counts as a try left, so with three retries this stays true after three
        // backOff calls and turns false only after the fourth.
        return numberOfTriesLeft >= 0;
    }
    public int getTriesLeft() {
        return numberOfTriesLeft;
    }

    // Uses up one try and, if any are left, grows the wait with random jitter and sleeps.
    public void backOff() {
        // The fourth call with defaults drops the count to -1 and returns here without sleeping.
        numberOfTriesLeft--;
        if(!hasTriesLeft()){
            return;
        }
        // With defaults, the first wait is 2000–2999 ms, and the second adds 2000 plus 2 × (0–999)
        // for a total of 4000–6997 ms.
        int currentRetryCount = maxNumberOfRetriesAllowed - numberOfTriesLeft;
        timeToWait += defaultTimeToWait + currentRetryCount * random.nextInt(1000);
        sleepBeforeRetry();
    }
}
