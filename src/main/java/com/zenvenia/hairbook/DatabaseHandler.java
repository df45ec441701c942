/*
 * Keeps favorites in one SQLite table, FAVORITES, and answers membership and listing queries over
 * it. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is
 * older. Each public method opens the database, runs one statement or query, and closes it before
 * returning. The content column is the key for removal and the favorite check.
 */
package com.zenvenia.hairbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper
{
    private static final String LOG_TAG = "DatabaseHandler";

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "Favorites";

    // Table creation statement
    private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE " + "FAVORITES"
            + " (id INTEGER PRIMARY KEY, type integer, thumbnail text, content text)";

    public DatabaseHandler(Context applicationcontext)
    {
        super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_FAVORITES);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading discards every stored favorite whatever the old and new versions are, since
        // the table is dropped and then rebuilt empty by onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "FAVORITES");
        onCreate(sqLiteDatabase);
    }

    public void insertFavorite(int type,String thumbnail,String content)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("thumbnail", thumbnail);
        values.put("content",content);
        // id is left out, so SQLite assigns the next rowid; getFavorites sorts on it so the newest
        // insert comes first.
        db.insert("FAVORITES", null, values);
        db.close();
    }

    public void removeFavorite(String favorite)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The content is bound as a parameter, so quotes in a URL cannot break the statement, and
        // every row with that content is deleted.
        db.execSQL("DELETE FROM FAVORITES WHERE CONTENT = ?", new Object[]{favorite});
        db.close();
    }

    public boolean getFavoriteInfo(String favorite)
    {
        boolean b = false;
        String selectQuery = "SELECT  * FROM " + "FAVORITES" + " WHERE CONTENT = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{favorite});

        if (cursor.moveToFirst()) {
            b=true;
            cursor.close();
            db.close();
        } else {
            b=false;
            cursor.close();
            db.close();
        }

        return b;
    }

    public ArrayList<FavoriteGridItem> getFavorites() {
        ArrayList<FavoriteGridItem> mFavorites = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + "FAVORITES"+" ORDER BY ID DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Indices 1, 2 and 3 are type, thumbnail and content in the CREATE statement's
                // column order; index 0, the id, is not kept.
                FavoriteGridItem item = new FavoriteGridItem(cursor.getInt(1),cursor.getString(2),cursor.getString(3));
                mFavorites.add(item);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();

        return mFavorites;
    }
}
