/*
 * Keeps stock alerts, watchlists and the tickers in each watchlist in a SQLite database reached
 * through the helper passed to the constructor. Alerts are split by type across two tables: price,
 * volume-percent and daily-percent alerts go to SIMPLEALERT, and net-percent-change alerts go to
 * MATHALERT. Saving sorts each alert to its table, and loading rebuilds alert objects from the
 * rows. Watchlist names and ids live in WATCHLIST, while LINK holds each watchlist's tickers and
 * their display order, keyed by the watchlist id stored in its WATCHLISTNAME column. Each method
 * gets its own database handle from the helper, and no transaction is opened, so a multi-step
 * change can stop part way; most write methods catch and log errors and report them as a boolean.
 */
package com.dorrito.stockapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.MathAlert;
import com.dorrito.stockapp.alerts.NetPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimpleAlert;
import com.dorrito.stockapp.alerts.SimpleDailyPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.alerts.SimpleVolumePercentAlert;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.watchlist.Watchlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the helper, so one instance can serve many calls; every method asks the
 * helper for a database each time instead of caching one.
 */
public class AlertDbTasks {

    /**
     * Source of the readable and writable SQLiteDatabase handles used by every method.
     */
    private StocksDatabaseHelper dbHelper;

    public AlertDbTasks(StocksDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    /**
     * Removes alerts of both tables for the given tickers in one watchlist. Returns true only when
     * both tables had at least one matching row, because deleteRows reports false when nothing
     * matches.
     */
    public boolean deleteAlertsForTickers(String watchlistId, List<String> tickerList) {
        StringBuffer whereStringSimple = new StringBuffer();
        // Slot 0 holds the watchlist id and slots 1..n the tickers. For example, three tickers
        // give an array of length 4 and the clause "WATCHLISTNAME =? AND TICKER IN (?,?,?)".
        String[] whereArgs = new String[tickerList.size() + 1];
        whereArgs[0] = String.valueOf(watchlistId);
        whereStringSimple.append("WATCHLISTNAME").append(" =?")
                .append(" AND ").append("TICKER").append(" IN ").append("(");
        for (int r = 0; r < tickerList.size(); r++) {
            whereStringSimple.append("?");
            whereArgs[r + 1] = String.valueOf(tickerList.get(r));
            // The comma is left out after the last placeholder so the list stays valid SQL.
            if (r != tickerList.size() - 1) {
                whereStringSimple.append(",");
            }
        }
        whereStringSimple.append(")");
        // Both tables are always cleaned, even if the first has nothing to delete
        boolean simpleDeleted = deleteRows("SIMPLEALERT", whereStringSimple.toString(), whereArgs);
        boolean mathDeleted = deleteRows("MATHALERT", whereStringSimple.toString(), whereArgs);
        return simpleDeleted && mathDeleted;
    }



    /**
     * Wraps the single alert in a list so it goes through the same type dispatch and upsert as a
     * batch save.
     */
    public boolean addAlert(Alert alert){
        ArrayList<Alert> alerts = new ArrayList<>();
        alerts.add(alert);
        return saveAlerts(alerts);
    }

    /**
     * Simple alerts come first in the returned list, followed by math alerts. A load error in
     * either table yields only the rows read before it.
     */
    public ArrayList<Alert> getAlerts(){
        ArrayList<Alert> alerts = new ArrayList<>();
        ArrayList<SimpleAlert> loadedSimpleAlerts = loadSimpleAlerts();
        ArrayList<MathAlert> loadedMathAlerts = loadMathAlerts();
        alerts.addAll(loadedSimpleAlerts);
        alerts.addAll(loadedMathAlerts);
        return alerts;
    }

    /**
     * Sorts alerts by getAlertType into the two tables and logs an analytics event naming the
     * type. Any other type matches no case and is neither stored nor logged. Returns true only
     * when both table saves report success.
     */
    public boolean saveAlerts(ArrayList<Alert> alerts){
        ArrayList<SimpleAlert> simpleAlerts = new ArrayList<>();
        ArrayList<MathAlert> mathAlerts = new ArrayList<>();
        for(Alert alert : alerts){
            switch (alert.getAlertType()){
                case SimplePriceAlert.alertType:
                    simpleAlerts.add((SimplePriceAlert)alert);
                    Analytics.logItemSelection("AlertType", "price");
                    break;
                case SimpleVolumePercentAlert.alertType:
                    simpleAlerts.add((SimpleVolumePercentAlert)alert);
                    Analytics.logItemSelection("AlertType", "Volume");
                    break;
                case SimpleDailyPercentChangeAlert.alertType:
                    simpleAlerts.add((SimpleDailyPercentChangeAlert)alert);
                    Analytics.logItemSelection("AlertType", "dailyPercent");
                    break;
                case NetPercentChangeAlert.alertType:
                    mathAlerts.add((NetPercentChangeAlert) alert);
                    Analytics.logItemSelection("AlertType", "NetPercent");
                    break;
            }
        }

        // The math save runs even if the simple save failed, so one table can be updated while the
        // other is not.
        boolean simpleAlertSave = saveSimpleAlerts(simpleAlerts);
        boolean mathAlertSave = saveMathAlerts(mathAlerts);
        return simpleAlertSave && mathAlertSave;
    }

    /**
     * Upserts each math alert keyed on watchlist id, ticker and alert type, so this path keeps one
     * row per that triple. Each alert is tried on its own: one failing statement is logged and
     * counted, and the loop moves on to the rest.
     */
    private boolean saveMathAlerts(ArrayList<MathAlert> mathAlerts){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean allSaved = true;
        // Starts at the list size and drops by one per exception. For example, with 3 alerts and
        // one insert failing it ends at 2, which differs from 3, so the method returns false.
        int numSaved = mathAlerts.size();
        for (MathAlert alert : mathAlerts) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM MATHALERT WHERE "
                        + "WATCHLISTNAME = ?"
                        + " AND TICKER = ?"
                        + " AND ALERTTYPE = ?",
                        new String[]{String.valueOf(alert.getWatchlistId()), String.valueOf(alert.getTicker()),
                                String.valueOf(alert.getAlertType())});
                // No existing row for this watchlist, ticker and type, so a new one is inserted.
                // Otherwise the values of the existing row are overwritten.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    // All values are bound as text. When a getter returns null, String.valueOf
                    // writes the four letters "null", which the loaders test for. The unit label
                    // goes into EXTRASTRINGPARAM and the extra limit into EXTRAVALUE.
                    db.execSQL("INSERT INTO MATHALERT("
                            + "WATCHLISTNAME,"
                            + "TICKER,ALERTGREATERTHAN,ALERTLOWERTHAN,BASEVALUE,EXTRAVALUE,EXTRASTRINGPARAM,ALERTTYPE) VALUES(?,?,?,?,?,?,?,?)",
                            new Object[]{String.valueOf(alert.getWatchlistId()), String.valueOf(alert.getTicker()),
                                    String.valueOf(alert.getHighThreshold()), String.valueOf(alert.getLowThreshold()),
                                    String.valueOf(alert.getPrimaryValue()), String.valueOf(alert.getExtraLimit()),
                                    String.valueOf(alert.getUnitLabel()), String.valueOf(alert.getAlertType())});
                    Log.i("DBUtilityTasks", "Adding Math alert  successfully for -- " + alert.getTicker()+ " for watchlist ="+alert.getWatchlistId()+" for alertType = "+alert.getAlertType() + "for high ="+alert.getHighThreshold()+" and low ="+alert.getLowThreshold() );
                } else {
                    cursor.close();
                    // Only the value columns change; the three key columns stay as they are and
                    // select the row.
                    db.execSQL("UPDATE MATHALERT SET ALERTGREATERTHAN =?,ALERTLOWERTHAN =?,BASEVALUE =?,EXTRAVALUE =?,EXTRASTRINGPARAM =? WHERE WATCHLISTNAME =?"
                                + " AND TICKER =?"
                                + " AND ALERTTYPE =?",
                            new Object[]{String.valueOf(alert.getHighThreshold()), String.valueOf(alert.getLowThreshold()),
                                    String.valueOf(alert.getPrimaryValue()), String.valueOf(alert.getExtraLimit()),
                                    String.valueOf(alert.getUnitLabel()), String.valueOf(alert.getWatchlistId()),
                                    String.valueOf(alert.getTicker()), String.valueOf(alert.getAlertType())});
                    Log.i("DBUtilityTasks", "--updated alert  successfully for -- " + alert.getTicker()+ " for watchlist ="+alert.getWatchlistId()+"for high ="+alert.getHighThreshold()+" and low ="+alert.getLowThreshold()  );
                }
            } catch (Exception e) {
                numSaved--;
                Log.i("DBUtilityTasks", "Add MathAlert Database error  " + e.getMessage());
            }
        }
        if(allSaved && numSaved != mathAlerts.size()) {
            allSaved = false;
        }
        return allSaved;
    }

    /**
     * Same select-then-insert-or-update scheme as the math save, keyed on watchlist id, ticker and
     * alert type, but with the SIMPLEALERT columns and the alert's note. A failing alert lowers
     * the saved count and makes the result false without stopping the others.
     */
    private boolean saveSimpleAlerts(ArrayList<SimpleAlert> simpleAlerts){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean allSaved = true;
        int numSaved = simpleAlerts.size();
        for (SimpleAlert alert : simpleAlerts) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM SIMPLEALERT WHERE "
                        + "WATCHLISTNAME = ?"
                        + " AND TICKER = ?"
                        + " AND ALERTTYPE = ?",
                        new String[]{String.valueOf(alert.getWatchlistId()), String.valueOf(alert.getTicker()),
                                String.valueOf(alert.getAlertType())});
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    // High and low limits go to ALERTGREATERTHAN and ALERTLOWERTHAN; the note is
                    // stored as text, so a null note becomes "null".
                    db.execSQL("INSERT INTO SIMPLEALERT("
                            + "WATCHLISTNAME,"
                            + "TICKER,ALERTGREATERTHAN,ALERTLOWERTHAN,ALERTNOTE,ALERTTYPE) VALUES(?,?,?,?,?,?)",
                            new Object[]{String.valueOf(alert.getWatchlistId()), String.valueOf(alert.getTicker()),
                                    String.valueOf(alert.getHighLimit()), String.valueOf(alert.getLowLimit()),
                                    String.valueOf(alert.getNote()), String.valueOf(alert.getAlertType())});
                    Log.i("DBUtilityTasks", "Adding alert  successfully for -- " + alert.getTicker()+ " for watchlist ="+alert.getWatchlistId()+" for alertType = "+alert.getAlertType() + "for high ="+alert.getHighLimit()+" and low ="+alert.getLowLimit() );
                } else {
                    cursor.close();
                    // Existing row: thresholds and note are replaced, keeping the row's key
                    // columns.
                    db.execSQL("UPDATE SIMPLEALERT SET ALERTGREATERTHAN =?,ALERTLOWERTHAN =?,ALERTNOTE =? WHERE WATCHLISTNAME =?"
                            + " AND TICKER =?"
                            + " AND ALERTTYPE =?",
                            new Object[]{String.valueOf(alert.getHighLimit()), String.valueOf(alert.getLowLimit()),
                                    String.valueOf(alert.getNote()), String.valueOf(alert.getWatchlistId()),
                                    String.valueOf(alert.getTicker()), String.valueOf(alert.getAlertType())});
                    Log.i("DBUtilityTasks", "--updated alert  successfully for -- " + alert.getTicker()+ " for watchlist ="+alert.getWatchlistId()+"for high ="+alert.getHighLimit()+" and low ="+alert.getLowLimit()  );
                }
            } catch (Exception e) {
                numSaved--;
                Log.i("DBUtilityTasks", "AddAlert Database error  " + e.getMessage());
            }
        }
        if(allSaved && numSaved != simpleAlerts.size()) {
            allSaved = false;
        }
        return allSaved;
    }

    /**
     * Deletes rows matching a WHERE clause after first counting them. The table name and clause
     * are joined into the SQL text, while the values are bound through whereArgs. Returns false
     * when no row matches or an exception is thrown, and true only after a DELETE ran.
     */
    private boolean deleteRows(String table, String whereString, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + whereString, whereArgs);
            if (cursor.getCount() <= 0) {
                cursor.close();
                Log.i("DBUtilityTasks", "---Entry Does not exist--");
                return false;
            } else {
                cursor.close();
                db.execSQL("DELETE FROM " + table + " WHERE " + whereString, whereArgs);
                Log.i("DBUtilityTasks", "--Deleted Successfully in -- " + table);
                return true;
            }
        } catch (Exception e) {
            Log.i("DBUtilityTasks", e.getMessage());
            return false;
        }
    }

    /**
     * Reads every MATHALERT row and builds an alert object for each row whose type matches
     * NetPercentChangeAlert, ignoring case; rows of other types are skipped.
     */
    private ArrayList<MathAlert> loadMathAlerts(){
        ArrayList<MathAlert> mathAlerts = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM MATHALERT",null);
            while (cursor.moveToNext()){
                String ticker = cursor.getString(cursor.getColumnIndex("TICKER"));
                String watchlistId = cursor.getString(cursor.getColumnIndex("WATCHLISTNAME"));
                String type = cursor.getString(cursor.getColumnIndex("ALERTTYPE"));
                String lt = cursor.getString(cursor.getColumnIndex("ALERTLOWERTHAN"));
                String gt= cursor.getString(cursor.getColumnIndex("ALERTGREATERTHAN"));
                String basevalue= cursor.getString(cursor.getColumnIndex("BASEVALUE"));
                String extravalue= cursor.getString(cursor.getColumnIndex("EXTRAVALUE"));
                // Each threshold stays null unless its stored text holds a number. Double.valueOf
                // throws on other text, and that exception ends the loop, keeping only the alerts
                // built so far.
                Double greaterThan = null;
                Double lowerThan = null;
                Double baseValue = null;
                Double extraValue = null;

                // Missing values were saved as the text "null"
                if(!lt.equals("null")){
                    lowerThan = Double.valueOf(lt);
                }
                if(!gt.equals("null")){
                    greaterThan = Double.valueOf(gt);
                }
                if(!basevalue.equals("null")){
                    baseValue = Double.valueOf(basevalue);
                }
                if(!extravalue.equals("null")){
                    extraValue = Double.valueOf(extravalue);
                }
                if (type.equalsIgnoreCase(NetPercentChangeAlert.alertType)) {
                    // The stored base value and both thresholds are passed to the constructor; the
                    // order is base, lower, then greater.
                    mathAlerts.add(new NetPercentChangeAlert(ticker,watchlistId, baseValue, lowerThan, greaterThan));
                }

            }
        } catch (Exception e) {
            Log.i("DBUtilityTasks", "Database error for getting Math Alert from DB" + e.getMessage());
        }
        cursor.close();
        Log.i("DBUtilityTasks", "Fetching Math Alerts from DB completed");
        return mathAlerts;
    }
    /**
     * Reads every SIMPLEALERT row and rebuilds a price, daily-percent or volume-percent alert from
     * the type text, ignoring case. Rows of any other type are dropped.
     */
    private ArrayList<SimpleAlert> loadSimpleAlerts(){
        ArrayList<SimpleAlert> simpleAlerts = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM SIMPLEALERT",null);
            while (cursor.moveToNext()){
                String ticker = cursor.getString(cursor.getColumnIndex("TICKER"));
                String watchlistId = cursor.getString(cursor.getColumnIndex("WATCHLISTNAME"));
                String type = cursor.getString(cursor.getColumnIndex("ALERTTYPE"));
                String lt = cursor.getString(cursor.getColumnIndex("ALERTLOWERTHAN"));
                String gt= cursor.getString(cursor.getColumnIndex("ALERTGREATERTHAN"));
                Double greaterThan = null;
                Double lowerThan = null;

                // Missing values were saved as the text "null"
                if(!lt.equals("null")){
                    lowerThan = Double.valueOf(lt);
                }

                if(!gt.equals("null")){
                    greaterThan = Double.valueOf(gt);
                }
                String notes = cursor.getString(cursor.getColumnIndex("ALERTNOTE"));
                // Only price alerts get their note restored; for the other two types the stored
                // note is read but not applied.
                if (type.equalsIgnoreCase(SimplePriceAlert.alertType)) {
                    SimplePriceAlert alert = new SimplePriceAlert(ticker,watchlistId, lowerThan, greaterThan);
                    // The note is skipped both when the column is SQL NULL and when it holds the
                    // text "null" written by the save path.
                    if(notes != null && !notes.equals("null")){
                        alert.setNote(notes);
                    }
                    simpleAlerts.add(alert);
                } else if (type.equalsIgnoreCase(SimpleDailyPercentChangeAlert.alertType)) {
                    simpleAlerts.add(new SimpleDailyPercentChangeAlert(ticker,watchlistId, lowerThan, greaterThan));
                } else if (type.equalsIgnoreCase(SimpleVolumePercentAlert.alertType)) {
                    simpleAlerts.add(new SimpleVolumePercentAlert(ticker,watchlistId, lowerThan, greaterThan));
                }

            }
        } catch (Exception e) {
            Log.i("DBUtilityTasks", "Database error for getting Simple Alert from DB" + e.getMessage());
        }
        cursor.close();
        Log.i("DBUtilityTasks", "Fetching Simple Alerts from DB completed");
        return simpleAlerts;
    }

    /**
     * Links a ticker to a watchlist at the given position unless that pair is already in LINK. An
     * existing link keeps its old order. Returns true in both cases and false only when the query
     * or insert throws.
     */
    public boolean addStockToWatchlist(String watchlistId, String tickerName, int stockOrder) {
        boolean result = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT TICKER FROM LINK"
                    + " WHERE WATCHLISTNAME = ? AND TICKER = ?",
                    new String[]{String.valueOf(watchlistId), String.valueOf(tickerName)});
            if (cursor.getCount() <= 0) {
                // stockOrder is bound as text. getWatchlistStocks reads it back with getInt, and
                // SQLite converts it to a number.
                db.execSQL("INSERT INTO LINK("
                        + "WATCHLISTNAME,TICKERORDER,"
                        + "TICKER) VALUES(?,?,?)",
                        new Object[]{String.valueOf(watchlistId), String.valueOf(stockOrder), String.valueOf(tickerName)});
                Log.i("DBUtilityTasks", "ADD StockToWatchlist--" + watchlistId + "---ADDED--" + tickerName);
            } else {
                Log.i("DBUtilityTasks", watchlistId + " stock already has Stock =  " + tickerName);
            }
        } catch (Exception e) {
            result = false;
            Log.e("DBUtilityTasks", "Addstockwatchlist Database error " + e.getMessage());
        }
        cursor.close();
        return result;
    }

    /**
     * Looks the watchlist up by name, not by id. If the name exists, nothing is inserted and the
     * method still returns true. SQLiteDatabase.insert returns -1 when the insert fails, which
     * gives false here.
     */
    public boolean addWatchlist(String watchlistName, String watchlistID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM WATCHLIST WHERE "
                    + "WATCHLISTNAME = ?", new String[]{String.valueOf(watchlistName)});
            if (cursor.getCount() <= 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("WATCHLISTNAME", watchlistName);
                contentValues.put("WATCHLISTID", watchlistID);
                long rowId = db.insert("WATCHLIST", null, contentValues);
                if (rowId == -1) {
                    cursor.close();
                    Log.e("DBUtilityTasks", "Background Error in AddWatchListMethod");
                    return false;
                }
            } else {
                Log.d("DBUtilityTasks", "Watchlist already exists in DB");
            }
        } catch (Exception e) {
            Log.e("DBUtilityTasks", "Exception in AddWatchListMethod = " + e.getMessage());
            return false;
        }
        cursor.close();
        Log.d("DBUtilityTasks", "Watchlist added in DB for " + watchlistName);
        return true;
    }


    /**
     * Deletes the LINK rows for the listed tickers, then renumbers the remaining tickers from
     * finalTickerList. The renumbering runs even when the delete matched nothing, and the result
     * reflects only the delete.
     */
    public boolean removeStocksFromWatchlist(String watchlistId, List<String> tickersToDelete, List<String> finalTickerList) {
        StringBuffer whereString = new StringBuffer();
        String[] whereArgs = new String[tickersToDelete.size() + 1];
        whereArgs[0] = String.valueOf(watchlistId);
        whereString.append("WATCHLISTNAME").append(" =?")
        .append(" AND ").append("TICKER").append(" IN ").append("(");
        for (int r = 0; r < tickersToDelete.size(); r++) {
            whereString.append("?");
            whereArgs[r + 1] = String.valueOf(tickersToDelete.get(r));
            if (r != tickersToDelete.size() - 1) {
                whereString.append(",");
            }
        }
        whereString.append(")");
        boolean result = deleteRows("LINK", whereString.toString(), whereArgs);
        // finalTickerList should list the tickers still in the watchlist in display order, because
        // its indexes become the new TICKERORDER values.
        updateTickerOrder(watchlistId, finalTickerList);
        return result;
    }

    /**
     * Deletes the watchlist by its WATCHLISTID, then matches the same id value against the
     * WATCHLISTNAME column of LINK and both alert tables. Only the WATCHLIST delete decides the
     * result.
     */
    public boolean deleteWatchlist(String watchlistID) {
        StringBuilder whereString = new StringBuilder();
        String[] whereArgs = new String[]{String.valueOf(watchlistID)};
        boolean deleted = deleteRows("WATCHLIST", "WATCHLISTID =?", whereArgs);
        whereString.append("WATCHLISTNAME").append(" =?");
        // links and alerts are deleted where the watchlist has any
        deleteRows("LINK", whereString.toString(), whereArgs);
        deleteRows("SIMPLEALERT", whereString.toString(), whereArgs);
        deleteRows("MATHALERT", whereString.toString(), whereArgs);
        return deleted;
    }

    /**
     * Builds a map from watchlist id to its tickers, ordered by TICKERORDER. A second map from
     * each ticker to its order feeds the sort. For example, rows (W1, MSFT, 1) and (W1, AAPL, 0)
     * produce W1 -> [AAPL, MSFT].
     */
    public HashMap<String, ArrayList<String>> getWatchlistStocks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM LINK", null);
        Map<String, Map<String, Integer>> allTickerOrders = new HashMap<>();
        HashMap<String, ArrayList<String>> allWatchlists = new HashMap<>();
        while (cursor.moveToNext()) {
            String watchlistId = cursor.getString(cursor.getColumnIndex("WATCHLISTNAME"));
            String tickerName = cursor.getString(cursor.getColumnIndex("TICKER"));
            int tickerOrder = cursor.getInt(cursor.getColumnIndex("TICKERORDER"));
            Map<String, Integer> tickerOrders = allTickerOrders.get(watchlistId);
            if (tickerOrders == null) {
                tickerOrders = new HashMap<>();
                allTickerOrders.put(watchlistId, tickerOrders);
            }
            ArrayList<String> tickerList = allWatchlists.get(watchlistId);
            if (tickerList == null) {
                tickerList = new ArrayList<>();
                allWatchlists.put(watchlistId, tickerList);
            }
            tickerList.add(tickerName);
            // If a watchlist held the same ticker twice, the later row's order would replace the
            // earlier one here, while the ticker appears twice in the list.
            tickerOrders.put(tickerName, tickerOrder);
        }
        // Sort each watchlist's tickers by their stored position
        for (String watchlistId : allWatchlists.keySet()) {
            final Map<String, Integer> tickerOrders = allTickerOrders.get(watchlistId);
            Collections.sort(allWatchlists.get(watchlistId),
                    new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            // Compares the stored Integer positions, so ties keep their read order
                            // because Collections.sort is stable.
                            return tickerOrders.get(lhs).compareTo(tickerOrders.get(rhs));
                        }
                    });
        }
        cursor.close();
        return allWatchlists;
    }

    /**
     * Returns one Watchlist per WATCHLIST row, in the order the query returns them.
     */
    public List<Watchlist> getWatchlists() {
        List<Watchlist> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM WATCHLIST", null);
        while (cursor.moveToNext()) {
            String watchlistName = cursor.getString(cursor.getColumnIndex("WATCHLISTNAME"));
            String watchlistId =  cursor.getString(cursor.getColumnIndex("WATCHLISTID"));
            // A NULL id column becomes an empty string, so no Watchlist is built with a null id.
            if(watchlistId == null){
                watchlistId = "";
            }
            Watchlist watchlist = new Watchlist(watchlistId, watchlistName);
            result.add(watchlist);
            Log.d("DBUtilityTasks", "watchlist fetched is  = " + watchlistName);
        }
        cursor.close();
        Log.d("DBUtilityTasks", "fetching complete watchList names from db");
        return result;
    }

    /**
     * Writes each ticker's list index as its TICKERORDER, starting at 0; for [AAPL, MSFT, TSLA]
     * that gives 0, 1 and 2. Tickers not in the list keep their old order. A ticker with no LINK
     * row matches nothing and is skipped by the UPDATE. SQL errors are not caught here.
     */
    public void updateTickerOrder(String watchlistId, List<String> finalTickerOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < finalTickerOrder.size(); i++) {
            String ticker = finalTickerOrder.get(i);
            db.execSQL("UPDATE LINK SET TICKERORDER =? WHERE WATCHLISTNAME =?"
                    + " AND TICKER =?",
                    new Object[]{String.valueOf(i), String.valueOf(watchlistId), String.valueOf(ticker)});
        }
    }

    /**
     * Renames a watchlist found by its id. Returns false if no such row exists or an exception is
     * thrown. Only the WATCHLIST row changes; LINK and alert rows are matched by the id, which
     * stays the same.
     */
    public boolean renameWatchlist(String watchlistId, String newWatchlistName) {
        boolean result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM WATCHLIST"
                    + " WHERE WATCHLISTID =?", new String[]{String.valueOf(watchlistId)});
            if (cursor.getCount() <= 0) {
                cursor.close();
                Log.i("DBUtilityTasks", "---watchlist does not exist for update-- for "
                        + watchlistId + " ,new = " + newWatchlistName);
                result = false;
            } else {
                cursor.close();
                db.execSQL("UPDATE WATCHLIST SET WATCHLISTNAME"
                        +" =? WHERE WATCHLISTID =?",
                        new Object[]{String.valueOf(newWatchlistName), String.valueOf(watchlistId)});
                Log.i("DBUtilityTasks", "--updated watchlist name successfully for -- " + watchlistId);
                result = true;
            }
        } catch (Exception e) {
            Log.i("DBUtilityTasks", e.getMessage());
            result = false;
        }
        return result;
    }
}
