/*
 * Declares an empty class with no members that does not extend Alert.
 */
package com.dorrito.stockapp.alerts;

public class EarningsAlert {
}
