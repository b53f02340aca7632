package com.dorrito.stockapp;

/**
 * Created by the notification history screen, which keeps no history of its own: the
 * triggered alerts it lists come from AlertStore.
 */
public class HistoryManager {
}
