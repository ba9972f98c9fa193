/*
 * Builds an in-memory SQLite table of pregnancy-week states from assets/babyCounter.tsv the first
 * time getInstance is called, then answers lookups by week from that one shared instance.
 */
package net.bralenex.namaeAndroid;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 妊娠週ごとのママと赤ちゃんの状態。assets/babyCounter.tsv を SQLite に読み込んで引く
 */
public class SqliteData {

    private static SqliteData instance;

    private final SQLiteDatabase db;

    private SqliteData(AssetManager assetManager) {
        // With a null path the database is in memory, so it is rebuilt in each process.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE babyCounter (WEEK INTEGER PRIMARY KEY, DIVISION TEXT, MONTH TEXT, MONTHWEEK TEXT, "
                + "BABYSTATE TEXT, MAMASTATE TEXT, BABYCOMMENT TEXT, MAMACOMMENT TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("babyCounter.tsv"), StandardCharsets.UTF_8))) {
            db.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped. Every other line is one row
                // of tab-separated fields in column order.
                if (line.length() != 0 && !line.startsWith("#")) {
                    // The limit -1 keeps trailing empty fields, so a row whose last columns are
                    // empty still supplies a value for each of them.
                    db.execSQL("INSERT INTO babyCounter VALUES (?, ?, ?, ?, ?, ?, ?, ?)", line.split("\t", -1));
                }
            }
            // If reading fails before this point, endTransaction rolls back, and the table stays
            // empty instead of partly filled.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Only the assetManager from
     * the first call is used.
     */
    public synchronized static SqliteData getInstance(Context context, AssetManager assetManager) {
        if (instance == null) {
            instance = new SqliteData(assetManager);
        }
        return instance;
    }

    /**
     * 妊娠week週の状態。その週の行がなければ空のMap
     */
    public Map counterMessage(int week) {
        Map<String, String> map = new HashMap<String, String>();
        // The week is bound as a parameter, so, for example, 20 looks up the row with WEEK = 20.
        try (Cursor c = db.rawQuery("SELECT DIVISION, MONTH, MONTHWEEK, BABYSTATE, MAMASTATE, BABYCOMMENT, MAMACOMMENT FROM babyCounter WHERE WEEK = ?",
                new String[] {Integer.toString(week)})) {
            // When no row matches, the map stays empty rather than becoming null.
            if (c.moveToFirst()) {
                map.put("division", c.getString(0));
                map.put("month", c.getString(1));
                map.put("monthWeek", c.getString(2));
                map.put("babyState", c.getString(3));
                map.put("mamaState", c.getString(4));
                map.put("babyComment", c.getString(5));
                map.put("mamaComment", c.getString(6));
            }
        }
        return map;
    }
}
