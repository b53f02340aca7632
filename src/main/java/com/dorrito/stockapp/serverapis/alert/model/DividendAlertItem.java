package com.dorrito.stockapp.serverapis.alert.model;

import json.JsonKey;

public class DividendAlertItem {

  /**
   * Sent under the JSON key "day", although the field and setter are named in the plural.
   */
  @JsonKey("day")
  private Integer days;

  public void setDays(Integer day) {
    this.days = day;
  }
}
