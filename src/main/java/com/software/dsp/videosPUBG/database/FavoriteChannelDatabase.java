/*
 * SQLite helper for the favoriteChannel table, storing a channel id, name and image URL with a
 * creation timestamp. Static helpers take an already open SQLiteDatabase: getAll reads every row
 * newest first into Channel objects and closes the database, insert adds a row, findByChannelId
 * returns a cursor for lookups and deleteByChannelId removes matching rows.
 */
package com.software.dsp.videosPUBG.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.software.dsp.videosPUBG.model.Channel;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import java.util.ArrayList;

/***
 * Clase que maneja la base de datos SQLite en android
 * que contiene informacion de los canales favoritos
 */
public class FavoriteChannelDatabase extends SQLiteOpenHelper {

    public FavoriteChannelDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * getAll reads by index and depends on the column order id, channelID, name, urlImage,
     * dischargeDate; SQLite fills dischargeDate on insert.
     */
    String createSql = "CREATE TABLE favoriteChannel (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " channelID TEXT NOT NULL, name TEXT NOT NULL, urlImage TEXT NOT NULL, dischargeDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }

    public static Cursor findByChannelId(SQLiteDatabase db, String channelID){
        // The returned cursor is left open for the caller to test and close; an empty cursor means
        // the channel is not saved.
        return db.rawQuery("SELECT channelID FROM favoriteChannel WHERE channelID=?", new String[]{String.valueOf(channelID)});
    }

    public static ArrayList<Channel> getAll(SQLiteDatabase db){
        ArrayList<Channel> allFavorites = new ArrayList<>();

        if(!AppUtils.isBlank(db)) {
            Cursor c = db.rawQuery("SELECT * FROM favoriteChannel ORDER BY dischargeDate DESC", new String[]{});

            // On an empty table moveToFirst fails, the cursor is already after the last row and
            // the loop adds nothing.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String channelID = c.getString(1);
                String name = c.getString(2);
                String urlImage = c.getString(3);
                Channel item = new Channel(channelID, name, urlImage);
                allFavorites.add(item);
                c.moveToNext();
            }

            c.close();
            // Closes the database passed in, so callers need a new handle after this call.
            db.close();
        }

        return allFavorites;
    }

    public static void insert(SQLiteDatabase db, String channelID, String name, String urlImage){
        // Apostrophes in the name become Constants.apostropheReplacement before storing; a null
        // name passes through and String.valueOf turns it into the text null.
        String channelName = !AppUtils.isBlank(name) ? name.replaceAll("'", Constants.apostropheReplacement) : name;
        String query = "INSERT INTO favoriteChannel (channelID, name, urlImage)" +
                " VALUES (?, ?, ?)";
        db.execSQL(query, new Object[]{String.valueOf(channelID), String.valueOf(channelName), String.valueOf(urlImage)});
    }

    public static void deleteByChannelId(SQLiteDatabase db, String channelId){
        db.delete("favoriteChannel", "channelID=?", new String[]{channelId});
    }
}
