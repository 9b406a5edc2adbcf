/*
 * Caches JSON text by name in the json_cache table. insertOrUpdate looks up the row id through
 * getId, then updates that row or inserts a new one, so repeated saves under a name reuse its row.
 * The database handle is opened lazily, kept in db for later calls, and released by close.
 */
package com.health.videoplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.health.videoplay.util.GlobalUtils;

public class JsonCache {
    /**
     * Opened on first use by getHelper or query and set back to null by close, so the next call
     * reopens it.
     */
    SQLiteDatabase db;

    MSQLiteOpenHelper helper;
    private Context mContext;

    public JsonCache() {
        mContext = GlobalUtils.getContext();
        helper = new MSQLiteOpenHelper(mContext);
    }

    /**
     * 插入或者更新json字段
     */
    public synchronized long insertOrUpdate(String name,String json) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("json", json);
        long rev = 0;

        String id = getId(name);
        // getId returns "-1" when no row has this name.
        if (!id.equals("-1")) {
            update(id,values);
        } else {
            rev = getHelper().insert("json_cache", null, values);
        }
        return rev;
    }

    /**
     * Opens the writable database only when db is null, then reuses that handle.
     */
    public SQLiteDatabase getHelper() {
        if (db == null) {
            db = new MSQLiteOpenHelper(mContext.getApplicationContext()).getWritableDatabase();
        }
        return db;
    }

    public synchronized String query(String name) {
        if (db==null){
            // When no handle is open yet, query opens a readable one and stores it in db.
            db =  new MSQLiteOpenHelper(mContext.getApplicationContext()).getReadableDatabase();
        }
        Cursor cursor = db.query("json_cache",
                null,
                "name=?",
                new String[]{name},
                null,
                null,
                null);
        String json = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                json = cursor.getString(cursor.getColumnIndex("json"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns "" both when no row matches and when the stored json is empty, never null.
        return TextUtils.isEmpty(json)?"":json;
    }

    public int update(String id,ContentValues values){
        return  getHelper().update("json_cache",values,"id=?",new String[]{id});
    }

    public void delete(String name){
        getHelper().delete("json_cache","name=?",new String[]{name});

    }

    public void clear(){
        getHelper().delete("json_cache",null,null);
    }

    public synchronized String getId(String name) {
        Cursor cursor = getHelper().query("json_cache", null, "name=?",
                new String[]{name}, null, null, null);
        String id = "-1";
        try {
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    // Column 0 is id, because a query with null columns returns every column in
                    // table order.
                    id = cursor.getString(0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Closes the helper made in the constructor and the open handle; it is safe to call when db is
     * already null.
     */
    public void close(){
        if (null != helper){
            helper.close();
        }
        if (db != null){
            db.close();
            db = null;
        }
    }
}
