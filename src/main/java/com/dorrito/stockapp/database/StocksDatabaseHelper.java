/*
 * Creates and migrates the app's SQLite database of watchlists, stocks, their ordered links and
 * two kinds of alert tables. onCreate builds the current schema directly, while onUpgrade applies
 * the migration steps in upgradeFromVersion according to the stored version. After the version-5
 * step, the WATCHLISTNAME columns of the LINK and alert tables hold watchlist ids, while the
 * WATCHLIST table itself keeps names. Write-ahead logging is turned off on every open.
 */
package com.dorrito.stockapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.ui.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class StocksDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, so each increase needs a matching step
     * in upgradeFromVersion.
     */
    private final static int DATABASE_VERSION = 5;
    private final static String DATABASE_NAME = "STOCKS_MANAGER";
    private String createWatchlistTable = "CREATE TABLE WATCHLIST(WATCHLISTNAME TEXT PRIMARY KEY NOT NULL, WATCHLISTID TEXT NOT NULL)";
    private String createStockTable = "CREATE TABLE STOCK(TICKER TEXT PRIMARY KEY NOT NULL)";
    /**
     * The composite key allows one simple alert per watchlist, ticker and alert type. The cascades
     * remove alerts with their watchlist or stock only when SQLite foreign key enforcement is on.
     */
    private String createSimpleAlertTable = "CREATE TABLE SIMPLEALERT(WATCHLISTNAME TEXT NOT NULL," +
            "TICKER TEXT NOT NULL," +
            "ALERTGREATERTHAN TEXT," +
            "ALERTLOWERTHAN TEXT," +
            "ALERTNOTE TEXT,"+
            "ALERTTYPE TEXT NOT NULL," +
            "FOREIGN KEY (WATCHLISTNAME) REFERENCES WATCHLIST(WATCHLISTNAME) ON DELETE CASCADE," +
            "FOREIGN KEY (TICKER) REFERENCES STOCK(TICKER) ON DELETE CASCADE,"  +
            "PRIMARY KEY (WATCHLISTNAME,TICKER,ALERTTYPE))";
    /**
     * Same key as SIMPLEALERT, plus a base value and extra columns for alerts that need more
     * parameters.
     */
    private String createMathAlertTable = "CREATE TABLE MATHALERT(ALERTTYPE TEXT NOT NULL," +
            "WATCHLISTNAME TEXT NOT NULL," +
            "TICKER TEXT NOT NULL," +
            "ALERTGREATERTHAN TEXT," +
            "ALERTLOWERTHAN TEXT," +
            "BASEVALUE TEXT," +
            "EXTRAVALUE TEXT,"+
            "EXTRASTRINGPARAM TEXT,"+
            "FOREIGN KEY (WATCHLISTNAME) REFERENCES WATCHLIST(WATCHLISTNAME) ON DELETE CASCADE," +
            "FOREIGN KEY (TICKER) REFERENCES STOCK(TICKER) ON DELETE CASCADE,"  +
            "PRIMARY KEY (WATCHLISTNAME,TICKER,ALERTTYPE))";
    /**
     * TICKERORDER is a stock's position within its watchlist; each stock appears at most once per
     * watchlist.
     */
    private String createLinkTable = "CREATE TABLE LINK("+
            "WATCHLISTNAME TEXT NOT NULL,"+
            "TICKER TEXT NOT NULL,"+
            "TICKERORDER INTEGER NOT NULL,"+
            "FOREIGN KEY (WATCHLISTNAME) REFERENCES WATCHLIST(WATCHLISTNAME) ON DELETE CASCADE,"+
            "FOREIGN KEY (TICKER) REFERENCES STOCK(TICKER) ON DELETE CASCADE,"+
            "PRIMARY KEY (WATCHLISTNAME,TICKER))";
    public StocksDatabaseHelper(Context context) {
            super(context,DATABASE_NAME ,null,DATABASE_VERSION);
        }

    /**
     * Adds the order column, then numbers each watchlist's links 0, 1, 2 in the order the cursor
     * returns them. Example: rows (A,X), (B,Y), (A,Z) give X=0, Y=0 and Z=1. A column added this
     * way allows nulls, unlike the NOT NULL column in createLinkTable.
     */
    private void populateTickerOrder(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE LINK ADD COLUMN TICKERORDER INTEGER");

        Map<String,Integer> lastCounts = new HashMap<>();
        Cursor linkCursor = db.rawQuery("SELECT * FROM LINK",null);
        int count = 0;
        while (linkCursor.getCount() > 0 && linkCursor.moveToNext()) {
            String ticker = linkCursor.getString(linkCursor.getColumnIndex("TICKER"));
            String watchlistId = linkCursor.getString(linkCursor.getColumnIndex("WATCHLISTNAME"));
            if (lastCounts.containsKey(watchlistId)) {
                count = lastCounts.get(watchlistId) + 1;
            } else {
                count = 0;
            }
            lastCounts.put(watchlistId, count);
            db.execSQL("UPDATE LINK SET TICKERORDER = ? WHERE WATCHLISTNAME = ? AND TICKER = ?",
                    new Object[]{count, watchlistId, ticker});
        }
        linkCursor.close();
    }

    /**
     * Gives every watchlist without an id a new unique id, then replaces the watchlist name with
     * that id in the three dependent tables. It needs the WATCHLISTID column from the version-4
     * step and the MATHALERT table from the version-3 step.
     */
    private void renameWatchlistsToIds(SQLiteDatabase db) {
        // create the map of watchlist id --> watchlist name
        Map<String,String> idToNameMap = new HashMap<>();
        Cursor wlCursor = db.rawQuery("SELECT * FROM WATCHLIST",null);
        while (wlCursor.getCount() > 0 && wlCursor.moveToNext()) {
            String name = wlCursor.getString(wlCursor.getColumnIndex("WATCHLISTNAME"));
            String id = wlCursor.getString(wlCursor.getColumnIndex("WATCHLISTID"));
            if (id == null) {
                id = AppUtils.nextUniqueId();
                db.execSQL("UPDATE WATCHLIST SET WATCHLISTID = ? WHERE WATCHLISTNAME = ?",
                        new Object[]{id, name});
            }
            idToNameMap.put(id, name);
        }
        wlCursor.close();
        // then replace the watchlist names by their ids in 3 tables
        for (Map.Entry<String,String> entry : idToNameMap.entrySet()) {
            String newId = entry.getKey();
            String name = entry.getValue();
            db.execSQL("UPDATE LINK SET WATCHLISTNAME = ? WHERE WATCHLISTNAME = ?",
                    new Object[]{newId, name});
            db.execSQL("UPDATE SIMPLEALERT SET WATCHLISTNAME = ? WHERE WATCHLISTNAME = ?",
                    new Object[]{newId, name});
            db.execSQL("UPDATE MATHALERT SET WATCHLISTNAME = ? WHERE WATCHLISTNAME = ?",
                    new Object[]{newId, name});
        }
    }

    /**
     * The checks are not in numeric order: the <4 step runs before the <3 step. Example: from
     * version 2, it adds WATCHLISTID, rebuilds SIMPLEALERT and creates MATHALERT, then moves to
     * ids and adds ticker order. From version 4, only the last step runs.
     */
    private void upgradeFromVersion(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE WATCHLIST ADD COLUMN WATCHLISTID TEXT");
            Log.d("DatabaseHandler","Upgrade happened for db for 4");
        }
        if (oldVersion < 3) {
            // SQLite cannot change a primary key in place, so the table is rebuilt under the
            // three-column key and the old rows are copied by column name. Old rows that collide
            // on that key would make the INSERT fail.
            String createSimpleAlertTableNew = "CREATE TABLE SIMPLEALERTCOPY("+
                    "WATCHLISTNAME TEXT NOT NULL,"+
                    "TICKER TEXT NOT NULL,"+
                    "ALERTGREATERTHAN TEXT,"+
                    "ALERTLOWERTHAN TEXT,"+
                    "ALERTNOTE TEXT,"+
                    "ALERTTYPE TEXT NOT NULL," +
                    "FOREIGN KEY (WATCHLISTNAME) REFERENCES WATCHLIST(WATCHLISTNAME) ON DELETE CASCADE," +
                    "FOREIGN KEY (TICKER) REFERENCES STOCK(TICKER) ON DELETE CASCADE,"  +
                    "PRIMARY KEY (WATCHLISTNAME,TICKER,ALERTTYPE))";
            db.execSQL(createSimpleAlertTableNew);

            //Populate Simple Alert table from old one
            db.execSQL("INSERT INTO SIMPLEALERTCOPY" +
                    "(WATCHLISTNAME,TICKER,ALERTTYPE,ALERTGREATERTHAN,ALERTLOWERTHAN,ALERTNOTE) SELECT" +
                    " WATCHLISTNAME,TICKER,ALERTTYPE,ALERTGREATERTHAN,ALERTLOWERTHAN,ALERTNOTE FROM SIMPLEALERT");

            //delete old version of simple Alert table
            db.execSQL("DROP TABLE SIMPLEALERT");

            //Rename the new table to simple alert
            db.execSQL("ALTER TABLE SIMPLEALERTCOPY RENAME TO SIMPLEALERT");

            //Create math alert table
            db.execSQL(createMathAlertTable);
            Log.d("DatabaseHandler","Upgrade happened for db");
        }
        if (oldVersion < 5) {
            renameWatchlistsToIds(db);
            populateTickerOrder(db);
        }
    }

    /**
     * Parent tables are created before the tables whose foreign keys reference them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createWatchlistTable);
        db.execSQL(createStockTable);
        db.execSQL(createSimpleAlertTable);
        db.execSQL(createMathAlertTable);
        db.execSQL(createLinkTable);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, so the database always uses rollback-journal mode.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so rethrowing rolls back the
        // partial migration and leaves the stored version unchanged, which lets the next open
        // retry.
        try {
            upgradeFromVersion(db,oldVersion);
        } catch (Exception e) {
            Analytics.logClick("UpgradeException");
            throw e;
        }
    }
}
