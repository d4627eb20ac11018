package com.valmera.gold_valley_zavod;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The local SQLite database. Splash.createTables makes the tables through queryData, so onCreate
 * and onUpgrade have nothing to do. Splash.Mal_ulanish opens a new helper for each use and
 * Splash.Mal_uzish closes it, so a cursor from getData must be read before Mal_uzish.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs a statement that returns nothing (CREATE TABLE, DELETE). */
    public void queryData(String sql, Context context) {
        getWritableDatabase().execSQL(sql);
    }

    /** Runs a SELECT; the caller reads the cursor. */
    public Cursor getData(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /** Inserts one operator row: sql has four ? placeholders, bound in this order. */
    public void operator_qoshish(String user_id, String fio, String parol, String liniya_id, String sql, Context context) {
        insert(sql, user_id, fio, parol, liniya_id);
    }

    /** Inserts one history row: sql has six ? placeholders, bound in this order. */
    public void tarix_qoshish(String user_id, String fio, String bolim, String jarayon, String malumot, String vaqti, String sql) {
        insert(sql, user_id, fio, bolim, jarayon, malumot, vaqti);
    }

    private void insert(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    statement.bindNull(i + 1);
                } else {
                    statement.bindString(i + 1, values[i]);
                }
            }
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
