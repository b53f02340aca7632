/*
 * Raises an alert when a stock's current price sits further above or below its fifty-day simple
 * moving average than a percentage threshold allows. evaluate reads the price and the average from
 * a DataAPIStock, stores the signed percentage gap and which side fired, and getMessage and
 * isPositiveAlert then report from that stored state, so they reflect only the latest evaluate
 * call. withOffset builds a new alert with the same id and name, moving only the threshold on the
 * side that last fired.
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
 * Price Vs 50 Days MA
 */
public class PriceVs50DaySMAAlert extends SimpleAlert {
	private double currentPrice;
	private double priceVS50DaySMAPrice;
	/**
	 * Signed distance of the price from the average in percent; positive means the price is above
	 * the average.
	 */
	private double valuePercentageVS50DaySMA;
	private boolean isAlertTriggered = false;
	private String tickerFullName;
	Double lowPercent;
	Double highPercent;
	/**
	 * Written by evaluate only when the alert fires; it picks the message wording and which
	 * threshold withOffset moves.
	 */
	boolean isPositiveAlert;
	String note;

	public static final String alertType = "price_vs_fifty_day_sma_alert";

	public PriceVs50DaySMAAlert(String id, String name, Double lowPercent, Double highPercent) {
		super(id, name);
		this.lowPercent = lowPercent;
		this.highPercent = highPercent;
	}

	@Override
	public boolean evaluate(Stock stock) {
		if(stock instanceof DataAPIStock){
			// Cleared before each DataAPIStock read so an old trigger does not carry over; any
			// other Stock type skips this and gets the previous result back.
			isAlertTriggered = false;
			DataAPIStock dataAPIStock = (DataAPIStock)stock;
			try{
				this.currentPrice = dataAPIStock.getCurrentPrice();
                this.priceVS50DaySMAPrice = dataAPIStock.getFiftyDaySma();
				this.tickerFullName = dataAPIStock.getTickerFullName();
				double fiftyDaySma = dataAPIStock.getFiftyDaySma();
				// Example: a price of 110 against an average of 100 gives (110 - 100) / 100 * 100
				// = 10 percent.
				this.valuePercentageVS50DaySMA =  ((this.currentPrice - fiftyDaySma)/ fiftyDaySma) * 100;
				// Above the average only the high threshold is checked, and below it only the low
				// one, each against the gap's size. A null threshold turns its side off, and a gap
				// of exactly zero never fires. A gap of 10 with high 8 fires as positive; a gap of
				// -6 with low 5 fires as negative.
				if(this.valuePercentageVS50DaySMA>0 && highPercent!=null && Math.abs(this.valuePercentageVS50DaySMA)>highPercent){
					isPositiveAlert = true;
					isAlertTriggered =true;
				}
				else if(this.valuePercentageVS50DaySMA<0 && lowPercent!=null && Math.abs(this.valuePercentageVS50DaySMA)>lowPercent){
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
		// Uses the state left by evaluate, so evaluate must run first; the message shows the set
		// threshold and the gap's absolute size.
		if(!isAlertTriggered){
			message = context.getResources().getString(StringResIds.alert_not_triggered);
		}
		else{
			if(isPositiveAlert){
				message = context.getResources().getString(StringResIds.price_above_fifty_day_sma_alert_message, NumberUtils.format(highPercent), NumberUtils.format(Math.abs(valuePercentageVS50DaySMA)));
			}
			else{
				message = context.getResources().getString(StringResIds.price_below_fifty_day_sma_alert_message, NumberUtils.format(lowPercent), NumberUtils.format(Math.abs(valuePercentageVS50DaySMA)));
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
		return AlertType.PriceVs50DaySMA;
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
		return highPercent;
	}

	@Override
	public Double getLowThreshold() {
		return lowPercent;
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
		// Two alerts match when both are this type and both thresholds are equal, with null equal
		// to null; id, name and note are ignored.
		if(alert instanceof PriceVs50DaySMAAlert && Objects.equals(((PriceVs50DaySMAAlert) alert).getLowThreshold(), getLowThreshold()) &&
				Objects.equals(((PriceVs50DaySMAAlert) alert).getHighThreshold(), getHighThreshold()))
			return true;
		return false;
	}

	@Override
	public boolean isPositiveAlert() {
		return isPositiveAlert;
	}

	@Override
	public Alert withOffset(DataAPIStock stock, Double offset) {
		Double lowPercent = this.lowPercent;
		Double highPercent = this.highPercent;
		// The side comes from the last evaluate. A null offset sets that threshold to null, which
		// turns that side off, and the other threshold is copied unchanged. Example: low 5 with
		// offset 2 becomes low 7.
		if(!isPositiveAlert)
			lowPercent = (offset==null) ? null : offset + this.lowPercent;
		else
			highPercent = (offset==null) ? null : offset + this.highPercent;
		PriceVs50DaySMAAlert priceVs50DaySMAAlert = new PriceVs50DaySMAAlert(getId(), getName(), lowPercent, highPercent);
		priceVs50DaySMAAlert.setNote(getNote());
		return priceVs50DaySMAAlert;
	}
}
