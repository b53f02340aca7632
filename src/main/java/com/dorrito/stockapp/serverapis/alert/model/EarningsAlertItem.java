/*
 * Carries one nullable day count, read and written by Gson under the JSON key "day".
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class EarningsAlertItem {

  @SerializedName("day")
  private Integer days;

  public void setDays(Integer day) {
    this.days = day;
  }
}
