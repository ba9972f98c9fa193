/*
 * Keeps local history in the SQLite database "namaeUser.db" at schema version 10, with one table
 * of looked-up names (surname, given name, sex) and one of omamori records. A single shared helper
 * comes from getInstance. Each public method opens the database, runs one statement or query, and
 * calls close() before returning, so the next call reopens it. Writes run inside a transaction,
 * and the two read methods return at most 100 rows as maps, newest first.
 */
package net.bralenex.namaeAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamaeUserData extends SQLiteOpenHelper {

    /**
     * The shared helper, which getInstance creates on first use.
     */
    private static NamaeUserData instance;
    AssetManager assetManager;



    private NamaeUserData(Context context, AssetManager assetManager) {
        // Because of version 10, databases created at version 9 or lower go through onUpgrade.
        super(context, "namaeUser.db", null, 10);

        this.assetManager = assetManager;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is new; existing databases get omamoriHistory from
        // onUpgrade instead.
        sqLiteDatabase.execSQL(
            "CREATE TABLE IF NOT EXISTS namaeHistory ("
            + "HISTORYID INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + "MYOJI TEXT, "
            + "NAMAE TEXT, "
            + "SEX TEXT, "
            + "HISTORYDATE INTEGER "
            + "); "
        );
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS omamoriHistory ("
                        + "HISTORYID INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, "
                        + "NAMAE TEXT, "
                        + "OMAMORIID INTEGER, "
                        + "PRODUCTID TEXT, "
                        + "IMAGENAME TEXT, "
                        + "CREATEDDATE INTEGER "
                        + "); "
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A database older than version 10 gets omamoriHistory here, with the same columns as in
        // onCreate; IF NOT EXISTS leaves an existing table untouched, and namaeHistory is not
        // changed.
        if (oldVersion <= 9) {
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS omamoriHistory ("
                            + "HISTORYID INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, "
                            + "NAMAE TEXT, "
                            + "OMAMORIID INTEGER, "
                            + "PRODUCTID TEXT, "
                            + "IMAGENAME TEXT, "
                            + "CREATEDDATE INTEGER "
                            + "); "
            );
        }
    }




    /**
     * Synchronized so that concurrent first calls create only one instance; the first call's
     * context and assetManager are kept, and later arguments are ignored.
     */
    public synchronized static NamaeUserData getInstance(Context context, AssetManager assetManager) {
        if (instance == null) {
            instance = new NamaeUserData(context, assetManager);
        }
        return instance;
    }


    public void insertNamaeHistory(String myoji, String namae, String sex, long date) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("MYOJI", myoji);
        values.put("NAMAE", namae);
        values.put("SEX", sex);
        // The date is stored as text of the long; the INTEGER affinity of HISTORYDATE turns it
        // into an integer, so ORDER BY sorts it numerically.
        values.put("HISTORYDATE", Long.toString(date));
        db.insert("namaeHistory", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing after each write means no connection stays open between calls.
        close();
    }

    public void updateNamaeHistory(String myoji, String namae, String sex, long date) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Moves every row matching all three values to the new date; when nothing matches, no row
        // changes.
        db.execSQL(
                "UPDATE namaeHistory SET HISTORYDATE=? WHERE MYOJI=? AND NAMAE=? AND SEX=?",
                new Object[]{Long.toString(date), myoji, namae, sex}
        );
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    public void deleteNamaeHistory(int historyId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // historyId matches the column HISTORYID because SQLite ignores case in column names; an
        // id with no row deletes nothing.
        db.execSQL(
                "DELETE FROM namaeHistory WHERE historyId=" + historyId
        );
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }


    public boolean hasNamaeHistory(String myoji, String namae, String sex) {
        SQLiteDatabase db = getReadableDatabase();
        // COUNT(*) always yields exactly one row, 0 when nothing matches, so the loop reads a
        // single value and the method reports whether any row holds the triple.
        Cursor cursor
                = db.rawQuery(
                    "SELECT IFNULL(COUNT(*),0) AS NAMECOUNT FROM namaeHistory WHERE MYOJI=? AND NAMAE=? AND SEX=? "
                    , new String[]{myoji, namae, sex});
        int resultCount = 0;
        while (cursor.moveToNext()) {
            resultCount = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        close();

        return resultCount > 0;
    }


    public List getNamaeHistory() {
        List resultList = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted newest first by HISTORYDATE and capped at 100 rows; each row becomes a map keyed
        // historyId, myoji, namae, sex and historyDate.
        Cursor cursor
                = db.rawQuery(
                    "SELECT HISTORYID,MYOJI,NAMAE,SEX,HISTORYDATE FROM namaeHistory "
                    + "order by HISTORYDATE DESC LIMIT 100 "
                    , new String[]{});
        while (cursor.moveToNext()) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("historyId", cursor.getInt(0));
            hashMap.put("myoji", cursor.getString(1));
            hashMap.put("namae", cursor.getString(2));
            hashMap.put("sex", cursor.getString(3));
            hashMap.put("historyDate", cursor.getLong(4));
            resultList.add(hashMap);
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return resultList;
    }


    public void insertOmamoriHistory(String namae, int omamoriId, String productId, String imageName, long date) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("NAMAE", namae);
        values.put("OMAMORIID", omamoriId);
        values.put("PRODUCTID", productId);
        values.put("IMAGENAME", imageName);
        // Stored as text, then converted to an integer by the column's INTEGER affinity, the same
        // as HISTORYDATE.
        values.put("CREATEDDATE", Long.toString(date));
        db.insert("omamoriHistory", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }


    public List getOmamoriHistory() {
        List resultList = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted newest first by CREATEDDATE and capped at 100 rows, with camel-case map keys as
        // in getNamaeHistory.
        Cursor cursor
                = db.rawQuery(
                "SELECT HISTORYID,NAMAE,OMAMORIID,PRODUCTID,IMAGENAME,CREATEDDATE FROM omamoriHistory "
                        + "order by CREATEDDATE DESC LIMIT 100 "
                , new String[]{});
        while (cursor.moveToNext()) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("historyId", cursor.getInt(0));
            hashMap.put("namae", cursor.getString(1));
            hashMap.put("omamoriId", cursor.getInt(2));
            hashMap.put("productId", cursor.getString(3));
            hashMap.put("imageName", cursor.getString(4));
            hashMap.put("createdDate", cursor.getLong(5));
            resultList.add(hashMap);
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return resultList;
    }



}
