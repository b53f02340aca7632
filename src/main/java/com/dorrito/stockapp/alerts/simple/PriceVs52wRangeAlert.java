/*
 * Raises an alert when a stock's price lies in a ten-point band just past a set percentage
 * distance from its 52-week high or low. evaluate works out both distances from a DataAPIStock,
 * checks the high side first, and records which side fired and the distance; getMessage and
 * isPositiveAlert report from that stored state. getLowThreshold returns the below-the-high
 * setting and getHighThreshold returns the above-the-low setting, and isSameAlert compares through
 * them. withOffset builds a new alert with the setting of the side that last fired moved.
 */
package com.dorrito.stockapp.alerts.simple;

import android.content.Context;

import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StringResIds;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimpleAlert;
import com.dorrito.stockapp.stockapi.DataAPIStock;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.utils.NumberUtils;

import java.util.Objects;

import v8.AlertType;

/***
 * Price Vs 52 Week Range
 */
public class PriceVs52wRangeAlert extends SimpleAlert {
	private double currentPrice;
	private boolean isAlertTriggered = false;
	private String tickerFullName;
	Double percentLessThan52wHigh;
	Double percentMoreThan52wLow;
	/**
	 * Distance in percent that caused the last trigger, measured from the high or from the low
	 * depending on the side; evaluate does not clear it when nothing fires.
	 */
	Double valuePercent52w;
	/**
	 * True when the above-the-low side fired; isPositiveAlert returns it, and it picks the message
	 * and the setting withOffset moves.
	 */
	boolean isPercentMoreThan52wLowTriggered;
	String note;

	public static final String alertType = "price_vs_fifty_two_week_range_alert";

	public PriceVs52wRangeAlert(String id, String name, Double percentLessThan52wHigh, Double percentMoreThan52wLow) {
		super(id, name);
		this.percentLessThan52wHigh = percentLessThan52wHigh;
		this.percentMoreThan52wLow = percentMoreThan52wLow;
	}

	@Override
	public boolean evaluate(Stock stock) {
		if(stock instanceof DataAPIStock){
			// Cleared for each DataAPIStock evaluation; any other Stock type returns the previous
			// result.
			isAlertTriggered = false;
			DataAPIStock dataAPIStock = (DataAPIStock)stock;
			try{
				this.currentPrice = dataAPIStock.getCurrentPrice();
				this.tickerFullName = dataAPIStock.getTickerFullName();
				// Example: a high of 100 and a price of 85 give (100 - 85) / 100 * 100 = 15
				// percent below the high; a low of 50 and a price of 60 give (60 - 50) / 50 * 100
				// = 20 percent above the low.
				double currentPercentFrom52wHighVal =  ((dataAPIStock.getFiftyTwoWeekHigh() - this.currentPrice)/ dataAPIStock.getFiftyTwoWeekHigh()) * 100;
				double currentPercentFrom52wLowVal =  ((this.currentPrice - dataAPIStock.getFiftyTwoWeekLow())/dataAPIStock.getFiftyTwoWeekLow()) * 100;
				// Each side fires only when its distance is strictly between its setting and the
				// setting plus 10. With a setting of 10, a 15 percent drop fires, but drops of 20
				// or 25 percent do not. The high side is checked first, so it wins when both
				// qualify, and a null setting turns its side off.
				if(currentPercentFrom52wHighVal >0 && percentLessThan52wHigh!=null && currentPercentFrom52wHighVal > percentLessThan52wHigh &&
						currentPercentFrom52wHighVal < (percentLessThan52wHigh + 10)){
					isPercentMoreThan52wLowTriggered = false;
					isAlertTriggered =true;
					valuePercent52w = currentPercentFrom52wHighVal;
				}
				else if(currentPercentFrom52wLowVal > 0 && percentMoreThan52wLow!=null && currentPercentFrom52wLowVal>percentMoreThan52wLow &&
						currentPercentFrom52wLowVal< (percentMoreThan52wLow + 10)){
					isPercentMoreThan52wLowTriggered = true;
					isAlertTriggered = true;
					valuePercent52w = currentPercentFrom52wLowVal;
				}
			}catch(Exception ex){
				isAlertTriggered = false;
			}
		}
		return isAlertTriggered;
	}

	@Override
	public String getMessage() {
		String message = null;
		Context context = StockAppApplication.getAppContext();
		// Uses the state left by evaluate; the message shows the setting of the side that fired
		// and the stored distance.
		if(!isAlertTriggered){
			message = context.getResources().getString(StringResIds.alert_not_triggered);
		}
		else{
			if(isPercentMoreThan52wLowTriggered){
				message = context.getResources().getString(StringResIds.price_above_fifty_two_week_low_alert_message, NumberUtils.format(percentMoreThan52wLow), NumberUtils.format(Math.abs(valuePercent52w)));
			}
			else{
				message = context.getResources().getString(StringResIds.price_below_fifty_two_week_high_alert_message, NumberUtils.format(percentLessThan52wHigh), NumberUtils.format(Math.abs(valuePercent52w)));
			}
		}
		return message;
	}

	@Override
	public String getAlertType() {
		return alertType;
	}

	@Override
	public AlertType getType() {
		return AlertType.Simple_Price_FiftyTwo_Week;
	}

	@Override
	public String getNote(){
		return note;
	}

	@Override
	public void setNote(String note) {

	}

	@Override
	public Double getHighThreshold() {
		return percentMoreThan52wLow;
	}

	@Override
	public Double getLowThreshold() {
		return percentLessThan52wHigh;
	}

	@Override
	public String getTickerFullName(){
		return tickerFullName;
	}

	@Override
	public boolean isAlertTriggered(){
		return isAlertTriggered;
	}

	@Override
	public boolean isSameAlert(Alert alert) {
		if(alert instanceof PriceVs52wRangeAlert && Objects.equals(((PriceVs52wRangeAlert) alert).getLowThreshold(), getLowThreshold()) &&
				Objects.equals(((PriceVs52wRangeAlert) alert).getHighThreshold(), getHighThreshold()))
			return true;
		return false;
	}

	@Override
	public boolean isPositiveAlert() {
		return isPercentMoreThan52wLowTriggered;
	}

	@Override
	public Alert withOffset(DataAPIStock stock, Double offset) {
		Double percentLessThan52wHigh = this.percentLessThan52wHigh;
		Double percentMoreThan52wLow = this.percentMoreThan52wLow;
		// A null offset sets the moved setting to null, which turns that side off. Example: a
		// setting of 10 with offset 5 becomes 15, so the band moves to 15 through 25.
		if(isPercentMoreThan52wLowTriggered)
			percentMoreThan52wLow = (offset==null) ? null : offset + this.percentMoreThan52wLow;
		else
			percentLessThan52wHigh = (offset==null) ? null : offset + this.percentLessThan52wHigh;
		PriceVs52wRangeAlert priceVs52wRangeAlert = new PriceVs52wRangeAlert(getId(), getName(), percentLessThan52wHigh, percentMoreThan52wLow);
		priceVs52wRangeAlert.setNote(getNote());
		return priceVs52wRangeAlert;
	}
}
