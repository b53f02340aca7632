/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorrito.stockapp.stockapi;

public class StockSearcherBing {
}
