/*
 * Pairs each subscription state with a code: 1 for Subscribed, -1 for Freemium.
 */
package com.dorrito.stockapp.serverapis.user;

public enum SubscriptionStatus {
    Subscribed(1), Freemium(-1);
    private int val;

    private SubscriptionStatus(int v) {
        this.val = v;
    }

}
