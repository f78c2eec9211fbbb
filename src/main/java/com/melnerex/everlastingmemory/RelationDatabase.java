/*
 * Persists relation entries (name, relationship, parent id and photo blob) in a SQLite table and
 * mirrors them in an in-memory list of Relation objects. loadRelations refills the list from the
 * table. saveRelation upserts by name: on a name match it updates the cached object and the row,
 * otherwise it inserts. deleteRelation removes from both. Name lookups search only the list, so it
 * must be loaded first; otherwise rows already in the table are not found and saveRelation inserts
 * a second row with the same name.
 */
package com.melnerex.everlastingmemory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

class RelationDatabase extends SQLiteOpenHelper {

    private ArrayList<Relation> relations;

    RelationDatabase(Context context) {

        super(context, "RelationDataBase.db", null, 1);
        relations = new ArrayList<>();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table relation (ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,RELATIONSHIP TEXT,PARENT INTEGER,PHOTO BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Changing the schema version drops every stored relation.
        db.execSQL("DROP TABLE IF EXISTS relation");
        onCreate(db);
    }

    private Cursor queryRelations() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery( "select * from relation", null );
    }


    private long insertRelation(String name, String relationship, long parent, byte[] photo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", name);
        contentValues.put("RELATIONSHIP", relationship);
        contentValues.put("PARENT", parent);
        contentValues.put("PHOTO", photo);

        // insert yields the new row id, or -1 if the insert fails; saveRelation checks for that
        // -1.
        long result = db.insert("relation", null, contentValues);
        return result;
    }



    /**
     * Updates the first cached relation with this id, then the row in the table, whatever name
     * either had before.
     */
    boolean updateRelation(String id, String name, String relationship, long parent, byte[] photo) {
        for(int i = 0; i < relations.size(); i++) {
            // Long.decode treats a leading 0 as octal and 0x as hex; non-numeric text throws
            // before the table is touched.
            if(relations.get(i).getId() == Long.decode(id)) {
                relations.get(i).setName(name);
                relations.get(i).setRelationship(relationship);
                relations.get(i).setParent(parent);
                relations.get(i).setPhoto(photo);
                break;
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("RELATIONSHIP", relationship);
        contentValues.put("PARENT", parent);
        contentValues.put("PHOTO", photo);

        // Returns true whether or not any row matched the id.
        db.update("relation", contentValues, "ID = ?", new String[] { id } );
        return true;
    }



    Integer deleteRelation(String id) {
        for(int i = 0; i < relations.size(); i++) {
            // Integer.decode here throws NumberFormatException for ids beyond int range; the value
            // returned is the count of deleted rows.
            if(relations.get(i).getId() == Integer.decode(id)) {
                relations.remove(i);
                break;
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("relation",
                "ID = ?",
                new String[] { id });
    }

    ArrayList<Relation> getRelations() {return relations;}

    void loadRelations() {

        relations.clear();
        
        Cursor cursor = queryRelations();
        if (cursor == null) return;

        if (cursor.moveToFirst()) {
            do {
                // Any row that throws while being read is dropped without notice.
                try {
                    int id = cursor.getInt(cursor.getColumnIndex("ID"));
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    String relationship = cursor.getString(cursor.getColumnIndex("RELATIONSHIP"));
                    // PARENT is read as an int and widened to long by the constructor.
                    int parent = cursor.getInt(cursor.getColumnIndex("PARENT"));
                    byte[] photo = cursor.getBlob(cursor.getColumnIndex("PHOTO"));

                    Relation relation = new Relation(id, name, relationship, parent, photo);
                    relations.add(relation);

                } catch (Exception e){}
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Returns the first cached entry whose name equals the argument exactly, or null when none
     * does.
     */
    Relation findRelationByName(String name) {

        Log.d("MyRelationDataBase", "Database size " + relations.size());

        for(int i = 0; i < relations.size(); i++) {
            if(relations.get(i).getName().equals(name)) {

                return relations.get(i);
            }
        }
        return null;
    }

    long saveRelation(String name, String relationship, long parent, byte[] photo) {


        // Example: if the cache holds id 7 under name "A", saving "A" overwrites its relationship,
        // parent and photo and returns 7 without inserting.
        for(int i = 0; i < relations.size(); i++) {
            if(relations.get(i).getName().equals(name)) {
                relations.get(i).setRelationship(relationship);

                // The cached name equals the argument, so only the relationship, parent and photo
                // change in the row.
                updateRelation(Long.toString(relations.get(i).getId()), relations.get(i).getName(), relations.get(i).getRelationship(), parent, photo);

                return relations.get(i).getId();
            }
        }

        long result = insertRelation(name, relationship, parent, photo);
        // The list gets the new entry only if the insert succeeded; on -1 the cache stays as it
        // was.
        if(result != -1) {
            Relation relation = new Relation(result, name, relationship, parent, photo);
            relations.add(relation);
            return result;
        }
        return -1;
    }
}
