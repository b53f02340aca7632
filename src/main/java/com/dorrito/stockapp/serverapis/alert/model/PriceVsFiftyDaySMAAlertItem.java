package com.dorrito.stockapp.serverapis.alert.model;

import json.JsonKey;

public class PriceVsFiftyDaySMAAlertItem {

  /**
   * Sent under "high" and "low". Either value stays null until its setter runs.
   */
  @JsonKey("high")
  private Double high;

  @JsonKey("low")
  private Double low;

  public void setHigh(Double high) {
    this.high = high;
  }

  public void setLow(Double low) {
    this.low = low;
  }
}
