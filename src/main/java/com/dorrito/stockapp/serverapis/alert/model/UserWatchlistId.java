/*
 * Pairs a backend user id with a watchlist id, written by Gson as userId and watchlistId;
 * AlertAPIImpl reads the watchlist id back when it swaps in a late user id.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class UserWatchlistId {
    /**
     * This field is static, so Gson does not serialize it; it holds the platform file separator,
     * which is '/' on Android.
     */
    private static final String SEPARATOR = File.separator;
    @SerializedName("userId")
    private String userId;
    @SerializedName("watchlistId")
    private String watchListId;

    public UserWatchlistId(String userId, String watchListId) {
        this.userId = userId;
        this.watchListId = watchListId;
    }

    public String getWatchListId() {
        return this.watchListId;
    }

    @Override
    public String toString() {
        // Only for display: user u1 and watchlist w1 print as u1/w1 on Android, while the JSON
        // keeps the two keys separate.
        return userId + SEPARATOR + watchListId ;
    }
}
