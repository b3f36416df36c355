/*
 * Keeps a JSON string in the config table under an integer key: one constructor loads it from the
 * database, the other builds it in memory, and save writes it back.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

public class Config {
    public final int key;
    public final String json;

    public Config(FragmentActivity activity, int key) {
        // The key is an int, so concatenating it gives a plain numeric where clause.
        String where = "key=" + key;
        String json = (String) (new BD_MiNegocio(activity)).new Query().querySingleObject("config", null, where, null, null, new BD_MiNegocio.RequestSearchObject() {
            @Override
            public Object requestBDObject(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndexOrThrow("json"));
            }
        });
        this.key = key;
        this.json = json;
    }

    public Config(int key, String json) {
        this.key = key;
        this.json = json;
    }

    public void save(FragmentActivity activity){
        BD_MiNegocio database = new BD_MiNegocio(activity);
        database.new Query().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                ContentValues cValues = new ContentValues();
                cValues.put("key", key);
                cValues.put("json", json);
                // CONFLICT_REPLACE removes any existing row that clashes on a unique constraint
                // before inserting, so saving again under a unique key overwrites the row instead
                // of failing.
                db.insertWithOnConflict("config", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }
}
