/*
 * Stores circular areas, each a latitude, longitude and radius, in a SQLite table and keeps an
 * in-memory list of Protection objects beside it. loadProtections replaces the list with the
 * table's rows, while insertProtection and updateProtection write to both the table and the list.
 * Callers read the list through getProtections, so it matches the table only after a load or
 * through these two writes.
 */
package com.melnerex.everlastingmemory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class ProtectionDatabase extends SQLiteOpenHelper {
    private ArrayList<Protection> protections;
    ProtectionDatabase(Context context) {
        super(context, "ProtectionDataBase.db", null, 1);
        protections = new ArrayList<>();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table protection (ID INTEGER PRIMARY KEY AUTOINCREMENT,LAT DOUBLE,LON DOUBLE,RADIUS DOUBLE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change discards all stored rows and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS protection");
        onCreate(db);
    }

    private Cursor queryProtections() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery( "select * from protection", null );
    }

    /**
     * Returns the cached list itself, so a caller's changes to it alter the cache.
     */
    ArrayList<Protection> getProtections() {return protections;}

    long insertProtection(double lat, double lon , double rad) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("LAT", lat);
        contentValues.put("LON", lon);
        contentValues.put("RADIUS", rad);

        // The row id returned by insert becomes the cached entry's id and the method's result.
        long result = db.insert("protection", null, contentValues);

        protections.add(new Protection(result, lat, lon,rad));
        return result;
    }

    void loadProtections() {

        protections.clear();

        Cursor cursor = queryProtections();
        if (cursor == null) return;

        if (cursor.moveToFirst()) {
            do {
                // A row that throws while being read is skipped, and the remaining rows still
                // load.
                try {
                    int id = cursor.getInt(cursor.getColumnIndex("ID"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("LAT"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("LON"));
                    double rad = cursor.getDouble(cursor.getColumnIndex("RADIUS"));

                    Protection protection = new Protection(id, lat, lon, rad);
                    protections.add(protection);

                } catch (Exception e){}
            } while (cursor.moveToNext());
        }

        cursor.close();
    }


    boolean updateProtection(String id, double lat, double lon, double rad) {
        for(int i = 0; i < protections.size(); i++) {
            // Integer.decode reads a leading 0 as octal and 0x as hex and throws
            // NumberFormatException on non-numeric text, so id should be plain decimal.
            if(protections.get(i).getId() == Integer.decode(id)) {
                protections.set(i, new Protection(protections.get(i).getId(), lat, lon,rad));
                break;
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("LAT", lat);
        contentValues.put("LON", lon);
        contentValues.put("RADIUS", rad);

        // The row is matched by the id text as given and is updated even when no cached entry
        // matched; true is returned whatever number of rows changed.
        db.update("protection", contentValues, "ID = ?", new String[] { id } );
        return true;
    }

}
