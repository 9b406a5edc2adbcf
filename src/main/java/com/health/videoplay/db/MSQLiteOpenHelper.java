/*
 * SQLite schema holder for healthhisense.db with two tables: json_cache, which stores named JSON
 * text, and unread_letter, which keeps one count per user pair. An upgrade rebuilds only
 * json_cache, while a downgrade drops and recreates both tables.
 */
package com.health.videoplay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Opening a database stored with a lower version runs onUpgrade, and a higher one runs
     * onDowngrade.
     */
    private static int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "healthhisense.db";
    /**
     * The composite primary key allows one count row per userId and otherId pair.
     */
    private static final String CREATE_TB_UNREAD_LETTER = "CREATE TABLE IF NOT EXISTS unread_letter(" +
            "userId varchar not null," +
            "otherId varchar not null," +
            "count integer," +
            "primary key(userId,otherId) " +
            ");" ;

    /**
     * id is an integer primary key, so SQLite assigns it on insert. name is not unique, so
     * JsonCache.insertOrUpdate keeps one row per name.
     */
    private static final String CREATE_TB_CACHE = "CREATE TABLE IF NOT EXISTS json_cache(" +
            "id integer primary key," +
            "name varchar," +
            "json varchar" +
            ")";

    public MSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            synchronized (db) {
                db.execSQL(CREATE_TB_CACHE);
                db.execSQL(CREATE_TB_UNREAD_LETTER);
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion){
            // Only json_cache is dropped. Because both creates use IF NOT EXISTS, unread_letter
            // rows survive; moving from version 2 to 3 empties the cache but keeps unread counts.
            dropTable(db,"json_cache");
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops both tables, so all stored data is lost.
        dropAllTable(db);
        onCreate(db);
    }

    public void dropAllTable(SQLiteDatabase db){
        dropTable(db,"json_cache");
        dropTable(db,"unread_letter");
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
