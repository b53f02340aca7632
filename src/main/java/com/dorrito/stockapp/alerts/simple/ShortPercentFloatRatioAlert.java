/*
 * Raises an alert when a stock's short percent of float reaches a high threshold or drops below a
 * low one. evaluate reads that figure from a DataAPIStock into currentPrice and records which side
 * fired; getMessage shows the threshold next to the figure. withOffset does not shift the old
 * threshold. It builds the side that last fired from the stock's current short percent of float
 * passed through NumberUtils.applyOffset, and copies the other threshold unchanged.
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
 * Short percent float ratio Alert
 */
public class ShortPercentFloatRatioAlert extends SimpleAlert {
	private double currentPrice;
	private boolean isAlertTriggered = false;
	private String tickerFullName;
	Double lowPrice;
	Double highPrice;
	boolean isPositiveAlert;
	String note;

	public static final String alertType = "short_percent_float_ratio_alert";

	public ShortPercentFloatRatioAlert(String id, String name, Double lowPrice, Double highPrice) {
		super(id, name);
		this.lowPrice = lowPrice;
		this.highPrice = highPrice;

	}

	@Override
	public boolean evaluate(Stock stock) {
		if(stock instanceof DataAPIStock){
			// Cleared for each DataAPIStock evaluation; any other Stock type returns the previous
			// result.
			isAlertTriggered = false;
			DataAPIStock dataAPIStock = (DataAPIStock)stock;
			try{
				this.currentPrice = dataAPIStock.getShortPercentFloat();
				this.tickerFullName = dataAPIStock.getTickerFullName();
				// The high check includes the threshold and runs first, and the low check excludes
				// it. With high 20 and low 5, a value of 20 fires as positive, 5 fires nothing and
				// 4.9 fires as negative.
				if(highPrice!=null && this.currentPrice >=highPrice){
					isPositiveAlert = true;
					isAlertTriggered =true;
				}
				else if((lowPrice!=null & (this.currentPrice < lowPrice))){
					isPositiveAlert = false;
					isAlertTriggered = true;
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
		// Uses the state left by evaluate, so evaluate must run first.
		if(!isAlertTriggered){
			message = context.getResources().getString(StringResIds.alert_not_triggered);
		}
		else{
			if(isPositiveAlert){
				message = context.getResources().getString(StringResIds.short_percent_float_above_alert_message, NumberUtils.format(highPrice), NumberUtils.format(currentPrice));
			}
			else{
				message = context.getResources().getString(StringResIds.short_percent_float_below_alert_message, NumberUtils.format(lowPrice), NumberUtils.format(currentPrice));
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
		return AlertType.Short_Percent_Float;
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
		return highPrice;
	}

	@Override
	public Double getLowThreshold() {
		return lowPrice;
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
		// Only the type and both thresholds are compared, with null equal to null.
		if(alert instanceof ShortPercentFloatRatioAlert && Objects.equals(((ShortPercentFloatRatioAlert) alert).getLowThreshold(), getLowThreshold()) &&
				Objects.equals(((ShortPercentFloatRatioAlert) alert).getHighThreshold(), getHighThreshold()))
			return true;
		return false;
	}

	@Override
	public boolean isPositiveAlert() {
		return isPositiveAlert;
	}

	@Override
	public Alert withOffset(DataAPIStock stock, Double offset) {
		Double lowPrice = this.lowPrice;
		Double highPrice = this.highPrice;
		// The low side passes the offset negated and the high side passes it unchanged, each
		// applied to the stock's current value. A missing stock value or a null offset sets that
		// threshold to null.
		if(!isPositiveAlert)
			lowPrice = (stock.getShortPercentFloat() == null || offset==null) ? null : NumberUtils.applyOffset(stock.getShortPercentFloat(), (float) (offset * -1.0f));
		else
			highPrice = (stock.getShortPercentFloat() == null || offset==null) ? null : NumberUtils.applyOffset(stock.getShortPercentFloat(), offset.floatValue());
		ShortPercentFloatRatioAlert shortPercentFloatRatioAlert = new ShortPercentFloatRatioAlert(getId(), getName(), lowPrice, highPrice);
		shortPercentFloatRatioAlert.setNote(getNote());
		return shortPercentFloatRatioAlert;
	}
}
