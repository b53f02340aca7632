/*
 * Holds a nullable high and low value as boxed doubles, which Gson maps to the JSON keys "high"
 * and "low".
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class TwoHundredDayAvgAlertItem {

  @SerializedName("high")
  private Double high;

  @SerializedName("low")
  private Double low;

  public void setHigh(Double high) {
    this.high = high;
  }

  public void setLow(Double low) {
    this.low = low;
  }
}
