/*
 * Plain holder of a user's id, snooze time, alert flag and subscription status.
 */
package com.dorrito.stockapp.serverapis.user;

public class UserData {
    private String userId;
    private Integer snoozeTimeInSeconds;
    private boolean isAlertEnabled;

    private SubscriptionStatus subscriptionStatus;
}
