/*
 * A marker type for the alert backend; AlertAPIImpl implements it, and it declares no methods.
 */
package com.dorrito.stockapp.serverapis.alert;

public interface AlertAPI {
}
