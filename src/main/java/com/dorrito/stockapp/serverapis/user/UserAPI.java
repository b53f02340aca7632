/*
 * Marker type for the user API; it declares no methods.
 */
package com.dorrito.stockapp.serverapis.user;

public interface UserAPI {
}
