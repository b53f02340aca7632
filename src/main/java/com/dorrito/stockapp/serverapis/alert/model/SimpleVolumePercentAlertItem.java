/*
 * A Gson model for the volume percent section of an alert request, sending the ten-day and
 * three-month percents under the JSON keys 10d and 3M, which differ from the field names.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class SimpleVolumePercentAlertItem {
    @SerializedName("10d")
    private Double tenDayVolPercent;
    @SerializedName("3M")
    private Double threeMonthVolPercent;

    public void setTenDayVolPercent(Double tenDayVolPercent) {
        this.tenDayVolPercent = tenDayVolPercent;
    }

    public void setThreeMonthVolPercent(Double threeMonthVolPercent) {
        this.threeMonthVolPercent = threeMonthVolPercent;
    }
}
