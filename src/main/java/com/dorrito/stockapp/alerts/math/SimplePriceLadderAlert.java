/*
 * Raises price-ladder alerts for a stock. Above a high price the stock climbs resistance steps R1
 * to R3, and below a low price it falls through support steps S1 to S3, each one ladder step wide.
 * updateFromStock maps the current price to a signed step through getCurrentTrigger and fires only
 * when that step lies beyond the last acknowledged step; getMessage then describes the step.
 * createNextAlert either carries the reached step forward as acknowledged in a new alert with the
 * same limits, or, at an outermost step or with no step size, rebuilds the limits around the
 * current price.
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

public class SimplePriceLadderAlert extends MathAlert {

  public static final String alertType = "simple_price_ladder_alert";
  Double lowPrice;
  Double highPrice;
  Double ladderStepPrice;
  /**
   * Signed step that was last acknowledged through createNextAlert: positive for resistance,
   * negative for support, 0 for none. A new trigger must go further out than this step.
   */
  int lastTriggeredAndAcknowledgedStep;

  /**
   * Signed step computed by the last updateFromStock, and read afterwards by getMessage and
   * createNextAlert.
   */
  int currentTriggerStep;
  private String historicalAlertDateTime;

  boolean isPositiveAlert;
  private double currentPrice;
  private boolean isAlertTriggered = false;
  private String supportResistanceLevel = "";
  String note;
  private String tickerFullName;

  public SimplePriceLadderAlert(String id, String name, Double lowPrice, Double highPrice,
                                Double ladderStepPrice, Double lastTriggerStep,
                                String historicalAlertDate) {
    super(id, name);
    this.lowPrice = lowPrice;
    this.highPrice = highPrice;
    this.ladderStepPrice = ladderStepPrice;
    // A fractional step is truncated by intValue, and null means that no step has been
    // acknowledged yet.
    this.lastTriggeredAndAcknowledgedStep = lastTriggerStep != null ? lastTriggerStep.intValue() : 0;
    this.historicalAlertDateTime = historicalAlertDate;
  }

  @Override
  public boolean updateFromStock(Stock stock) {
    if (stock instanceof DataAPIStock) {
      isAlertTriggered = false;

      DataAPIStock stockFromApi = (DataAPIStock) stock;
      try {
        currentPrice = stockFromApi.getCurrentPrice();
        tickerFullName = stockFromApi.getFullName();

        currentTriggerStep = getCurrentTrigger();
        // Firing requires passing the acknowledged step. With R1 acknowledged, a price still in R1
        // stays quiet while R2 fires. A step of the opposite sign always counts as further out,
        // for example -1 < 2.
        if(currentTriggerStep > 0 && currentTriggerStep > lastTriggeredAndAcknowledgedStep) {
          isPositiveAlert = true;
          isAlertTriggered = true;
          supportResistanceLevel = String.format("R%s", currentTriggerStep);
        }
        if(currentTriggerStep < 0 && currentTriggerStep < lastTriggeredAndAcknowledgedStep) {
          isPositiveAlert = false;
          isAlertTriggered = true;
          supportResistanceLevel = String.format("S%s", (-1) * currentTriggerStep);
        }
      } catch (Exception e) {
        // The alert is not triggered, which is the default value.
        isAlertTriggered = false;
      }
    }
    return isAlertTriggered;
  }

  /**
   * Maps the price to a step capped at plus or minus 3. Above highPrice it is the distance divided
   * by the step, truncated, plus 1: high 100, step 5 and price 111 give (int)(11 / 5) + 1 = 3, and
   * price 104 gives 1. Below lowPrice the negative distance is truncated toward zero, then reduced
   * by 1: low 50 and price 43 give (int)(-1.4) - 1 = -2. Without a positive step size either side
   * gives plus or minus 1, and a price between the limits gives 0.
   */
  private int getCurrentTrigger() {
    int trigger = 0;
    if(highPrice != null && currentPrice >= highPrice) {
      if(this.ladderStepPrice != null && this.ladderStepPrice > 0) {
        trigger = (int) ((currentPrice - highPrice) / ladderStepPrice) + 1;
        if(trigger >= 3) {
          trigger = 3;
        }
      } else {
        trigger = 1;
      }
    }
    // The low side is checked last, so if both limits are crossed at once (low at or above high),
    // the support step wins.
    if(lowPrice != null && currentPrice <= lowPrice) {
      if(this.ladderStepPrice != null && this.ladderStepPrice > 0) {
        trigger = (int) ((currentPrice - lowPrice) / ladderStepPrice) - 1;
        if(trigger <= -3) {
          trigger = -3;
        }
      } else {
        trigger = -1;
      }
    }
    return trigger;
  }

  @Override
  public String getWarningMessage() {
    return null;
  }

  @Override
  public String getAcknowledgedMessage() {
    Context appContext = StockAppApplication.getAppContext();
    // Step k sits at highPrice + (k - 1) * step, so R2 with high 100 and step 5 is 105. Support
    // mirrors this: S2 with low 50 is 50 + (-1) * 5 = 45.
    if(this.lastTriggeredAndAcknowledgedStep > 0) {
      Double triggerLevel = highPrice + (lastTriggeredAndAcknowledgedStep - 1) * getLadderStepPrice();
      String stepLabel = String.format("R%s", lastTriggeredAndAcknowledgedStep);
      String historicalDateTime = getHistoricalAlertDateTime();
      return appContext.getResources().getString(StringResIds.ladderResistanceAcknowledged,
          NumberUtils.formatNumber(triggerLevel), stepLabel, historicalDateTime);
    } else if(this.lastTriggeredAndAcknowledgedStep < 0) {
      Double triggerLevel = lowPrice +  (lastTriggeredAndAcknowledgedStep + 1) * getLadderStepPrice();
      String stepLabel = String.format("S%s", (-1) * lastTriggeredAndAcknowledgedStep);
      String historicalDateTime = getHistoricalAlertDateTime();
      return appContext.getResources().getString(StringResIds.ladderSupportAcknowledged,
          NumberUtils.formatNumber(triggerLevel), stepLabel, historicalDateTime);
    }

    // Nothing has been acknowledged, so there is no acknowledgement text.
    return null;
  }

  @Override
  public String getMessage() {
    Context appContext = StockAppApplication.getAppContext();
    if (!isAlertTriggered) {
      return appContext.getResources().getString(StringResIds.alertNotTriggered);
    } else if (isPositiveAlert) {
      // upperLimit is the level of the step just reached and nextTarget the level above it: high
      // 100, step 5 and step 2 give 105 and 110.
      Double upperLimit = highPrice + (currentTriggerStep - 1) * getLadderStepPrice();
      Double nextTarget = highPrice + currentTriggerStep * getLadderStepPrice();
      // The top step has no next target. A zero step size can only yield step 1 here, so it gets
      // the plain above-high message instead of a ladder one.
      if(currentTriggerStep == 3) {
        return appContext.getResources().getString(StringResIds.ladderTopResistanceReached,
            NumberUtils.formatNumber(upperLimit), supportResistanceLevel, NumberUtils.formatNumber(currentPrice)
        );
      }
      else if(getLadderStepPrice() == 0.0) {
        return appContext.getResources().getString(StringResIds.priceAboveHighMessage,
            NumberUtils.formatNumber(highPrice), NumberUtils.formatNumber(currentPrice)
        );
      }
      return appContext.getResources().getString(StringResIds.ladderResistanceReached,
          NumberUtils.formatNumber(upperLimit), supportResistanceLevel, NumberUtils.formatNumber(currentPrice),
          NumberUtils.formatNumber(nextTarget)
      );
    } else {
      // Mirrors the resistance case: low 50, step 5 and step -2 give level 45 and next target 40.
      Double lowerLimit = lowPrice + (currentTriggerStep + 1) * getLadderStepPrice();
      Double nextTarget = lowPrice + currentTriggerStep * getLadderStepPrice();
      if(currentTriggerStep == -3) {
        return appContext.getResources().getString(StringResIds.ladderBottomSupportReached,
            NumberUtils.formatNumber(lowerLimit), supportResistanceLevel, NumberUtils.formatNumber(currentPrice)
        );
      } else if(getLadderStepPrice() == 0.0) {
        return appContext.getResources().getString(StringResIds.priceBelowLowMessage,
            NumberUtils.formatNumber(lowPrice), NumberUtils.formatNumber(currentPrice)
        );
      }
      return appContext.getResources().getString(StringResIds.ladderSupportReached,
          NumberUtils.formatNumber(lowerLimit), supportResistanceLevel, NumberUtils.formatNumber(currentPrice),
          NumberUtils.formatNumber(nextTarget)
      );
    }
  }

  @Override
  public String getTypeKey() {
    return alertType;
  }

  @Override
  public v8.AlertType getAlertKind() {
    return AlertType.PriceLadder;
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
    // getBaseValue returns the step size, so this matches on both limits, the step size and the
    // acknowledged step.
    boolean isSame = (alert instanceof SimplePriceLadderAlert);
    if (isSame) {
      SimplePriceLadderAlert other = (SimplePriceLadderAlert) alert;
      isSame = Objects.equals(other.getLowerLimit(), getLowerLimit()) &&
          Objects.equals(other.getUpperLimit(), getUpperLimit()) &&
          Objects.equals(other.getBaseValue(), getBaseValue()) &&
          Objects.equals(other.getLastStep(), getLastStep());
    }
    return isSame;
  }

  @Override
  public boolean isPositive() {
    // When not triggered, an acknowledged step decides the direction
    if(isAlertTriggered)
      return isPositiveAlert;
    else if (getAcknowledgedMessage() != null)
      return lastTriggeredAndAcknowledgedStep > 0;
    else
      return isPositiveAlert;
  }

  @Override
  public Alert createNextAlert(DataAPIStock currentPriceObj, Double previousPrice) {
    SimplePriceLadderAlert nextAlert;
    // at the outermost step or without a step size the limits are reset instead
    if (currentTriggerStep >= 3 || currentTriggerStep <= -3
        || (getLadderStepPrice() == 0.0)) {
      // currentTriggerStep comes from the last updateFromStock, so this method must follow an
      // update.
      nextAlert = buildAdjustedAlert(currentPriceObj.getCurrentPrice(), previousPrice);
    } else {
      // Records the reached step and the current time on this alert as well as on the new one, so
      // the new alert fires only beyond this step.
      lastTriggeredAndAcknowledgedStep = currentTriggerStep;
      historicalAlertDateTime = NumberUtils.getCurrentDateTime();

      nextAlert = new SimplePriceLadderAlert(
          getId(), getName(),
          lowPrice,
          highPrice,
          ladderStepPrice,
          (double) lastTriggeredAndAcknowledgedStep,
          historicalAlertDateTime);
      nextAlert.setNote(this.getNote());
    }

    return nextAlert;
  }

  /**
   * Only the side that fired moves. NumberUtils.adjustByPercent is applied to the current price
   * with previousPrice, negated for the low side, and the other limit is kept. If either input is
   * null, the moved limit becomes null, which disables that side. The acknowledged step and date
   * start over at 0 and null.
   */
  private SimplePriceLadderAlert buildAdjustedAlert(Double current, Double previousPrice) {
    Double updatedLowPrice = this.lowPrice;
    Double updatedHighPrice = this.highPrice;
    if (!isPositiveAlert)
      updatedLowPrice = current == null
          ? null
          : (previousPrice == null
          ? null
          : NumberUtils.adjustByPercent(current, new Float(-1.0 * previousPrice)));
    if (isPositiveAlert)
      updatedHighPrice = current == null
          ? null
          : (previousPrice == null
          ? null
          : NumberUtils.adjustByPercent(current, new Float(previousPrice)));

    SimplePriceLadderAlert resetAlert = new SimplePriceLadderAlert(
        getId(), getName(), updatedLowPrice, updatedHighPrice, ladderStepPrice,
        null, null);

    resetAlert.setNote(this.getNote());
    return resetAlert;
  }

  @Override
  public void setNote(String note) {
    this.note = note;
  }

  @Override
  public Double getBaseValue() {
    return ladderStepPrice;
  }

  private double getLadderStepPrice() {
    // A missing step size counts as 0, which getMessage and createNextAlert treat as a ladder with
    // no steps.
    return ladderStepPrice != null ? ladderStepPrice : 0.0;
  }

  @Override
  public Double getLastStep() {
    return (double) this.lastTriggeredAndAcknowledgedStep;
  }

  @Override
  public String toString() {
    return "SimplePriceLadderAlert{" +
        "lowPrice=" + lowPrice +
        ", highPrice=" + highPrice +
        ", ladderStepPrice=" + ladderStepPrice +
        ", lastTriggeredAndAcknowledgedStep=" + lastTriggeredAndAcknowledgedStep +
        '}';
  }

  @Override
  public String getHistoricalDateTime() {
    // Returns the raw value, which may be null; the private getter below substitutes an empty
    // string for message formatting.
    return this.historicalAlertDateTime;
  }

  private String getHistoricalAlertDateTime() {
    return historicalAlertDateTime != null ? historicalAlertDateTime : "";
  }

  @Override
  public Double getUpperLimit() {
    return highPrice;
  }

  @Override
  public Double getLowerLimit() {
    return lowPrice;
  }
}
