/*
 * Tracks how far a stock's price has moved, in percent, from a fixed base price, and reports
 * whether the move passed an upper or a lower percent limit. updateFromStock computes the
 * percentage and the triggered and direction flags. getMessage, isTriggered and isPositive only
 * read those flags, so they reflect the last update. createNextAlert builds a follow-up alert with
 * the same id, name, base price and note, but with moved limits.
 */
package com.dorrito.stockapp.alerts.math;

import android.content.Context;

import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StringResIds;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.MathAlert;
import com.dorrito.stockapp.stockapi.DataAPIStock;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.utils.NumberUtils;

import java.util.Objects;

import v8.AlertType;

public class NetPercentChangeAlert extends MathAlert {
  public static final String alertType = "net_percent_change_alert";

  /**
   * Both limits are positive magnitudes: highPercent is compared with gains and lowPercent with
   * the size of losses. A null limit disables that side.
   */
  Double highPercent;
  Double lowPercent;
  Double basePrice;

  private double currentPercent;
  boolean isPositiveAlert;
  private boolean isAlertTriggered = false;
  private String note;
  private String tickerFullName;

  public NetPercentChangeAlert(String id, String name, Double basePrice, Double lowPercent, Double highPercent) {
    super(id, name);
    this.lowPercent = lowPercent;
    this.highPercent = highPercent;
    this.basePrice = basePrice;
  }

  @Override
  public boolean updateFromStock(Stock stock) {
    if (stock instanceof DataAPIStock) {
      // Only stocks from the data API reset and recompute the state; any other Stock leaves the
      // previous result in place, and that result is returned again.
      isAlertTriggered = false;

      DataAPIStock stockFromApi = (DataAPIStock) stock;
      try {
        double price = stockFromApi.getCurrentPrice();
        tickerFullName = stockFromApi.getFullName();

        currentPercent = 0;
        // With no base price, or a zero base, the percent stays 0 and nothing triggers. Example:
        // base 50 and price 56 give (56 - 50) * (100 / 50) = 12.
        if (basePrice != null && basePrice != 0) {
          currentPercent = ((price - basePrice) * (100 / basePrice));
          // The comparisons are strict, so with highPercent 12 a move of exactly 12 does not
          // trigger. A loss is negated before comparing, so price 44 on base 50 (-12) fires
          // against lowPercent 10.
          if (highPercent != null && currentPercent > 0 && currentPercent > highPercent) {
            isPositiveAlert = true;
            isAlertTriggered = true;
          } else if (lowPercent != null && currentPercent < 0 && (currentPercent * -1) > lowPercent) {
            isPositiveAlert = false;
            isAlertTriggered = true;
          }
        }
      } catch (Exception e) {
        // The alert is not triggered, which is the default value.
        isAlertTriggered = false;
      }
    }
    return isAlertTriggered;
  }

  @Override
  public String getWarningMessage() {
    // Warns only when a limit is set but there is no base price, which is the case in which
    // updateFromStock can never trigger.
    return getBaseValue() == null && (getUpperLimit() != null || getLowerLimit() != null) ?
        StockAppApplication.getAppContext().getString(StringResIds.missingBaseValueWarning)
        : null;
  }

  @Override
  public String getAcknowledgedMessage() {
    return null;
  }

  @Override
  public String getMessage() {
    Context appContext = StockAppApplication.getAppContext();
    if (!isAlertTriggered) {
      return appContext.getResources().getString(StringResIds.alertNotTriggered);
    } else if (isPositiveAlert) {
      return appContext.getResources().getString(StringResIds.netPercentUpMessage,
          NumberUtils.formatNumber(highPercent), NumberUtils.formatNumber(currentPercent));
    } else {
      return appContext.getResources().getString(StringResIds.netPercentDownMessage,
          NumberUtils.formatNumber(lowPercent), NumberUtils.formatNumber(currentPercent));
    }
  }

  @Override
  public String getTypeKey() {
    return alertType;
  }

  @Override
  public v8.AlertType getAlertKind() {
    return AlertType.NetPercentage;
  }

  @Override
  public String getNote() {
    return note;
  }

  @Override
  public String getTickerFullName() {
    return tickerFullName;
  }

  @Override
  public boolean isTriggered() {
    return isAlertTriggered;
  }

  @Override
  public boolean isSameAs(Alert alert) {
    // Matches on base price and both limits only; id, name and note are ignored.
    return (alert instanceof NetPercentChangeAlert) &&
        Objects.equals(((NetPercentChangeAlert)alert).getBaseValue(), getBaseValue()) &&
        Objects.equals(((NetPercentChangeAlert)alert).getLowerLimit(), getLowerLimit()) &&
        Objects.equals(((NetPercentChangeAlert)alert).getUpperLimit(), getUpperLimit());
  }

  @Override
  public boolean isPositive() {
    return isPositiveAlert;
  }

  @Override
  public Alert createNextAlert(DataAPIStock priceCurrent, Double updatedBasePrice) {
    // Only the side that fired changes: its new limit is its old limit plus updatedBasePrice, or
    // null when updatedBasePrice is null. The other limit is copied unchanged.
    Double nextLowerLimit = isPositiveAlert ? lowPercent : (updatedBasePrice == null ? null : updatedBasePrice + lowPercent);
    Double nextUpperLimit = isPositiveAlert ? (updatedBasePrice == null ? null : updatedBasePrice + highPercent) : highPercent;
    Alert newAlert = new NetPercentChangeAlert(getId(), getName(), getBasePrice(), nextLowerLimit, nextUpperLimit);
    ((NetPercentChangeAlert) newAlert).note = note;
    return newAlert;
  }

  @Override
  public void setNote(String note) {
    this.note = note;
  }

  @Override
  public Double getBaseValue() {
    return getBasePrice();
  }

  public Double getBasePrice() {
    return basePrice;
  }

  @Override
  public Double getLastStep() {
    return null;
  }

  @Override
  public String toString() {
    return "NetPercentChangeAlert{" +
        "lowPercent=" + lowPercent +
        ", highPercent=" + highPercent +
        ", basePrice=" + basePrice +
        '}';
  }

  @Override
  public String getHistoricalDateTime() {
    return null;
  }

  @Override
  public Double getUpperLimit() {
    return getHighPercent();
  }

  @Override
  public Double getLowerLimit() {
    return getLowPercent();
  }

  public Double getHighPercent() {
    return highPercent;
  }

  public Double getLowPercent() {
    return lowPercent;
  }
}
