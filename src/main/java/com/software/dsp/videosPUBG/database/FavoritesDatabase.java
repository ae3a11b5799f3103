/*
 * SQLite helper for the favorite table of saved videos, holding title, video id, date, channel
 * name, image URL, channel id and a creation timestamp. Static helpers operate on an open
 * SQLiteDatabase: insert adds a row, getAll rebuilds VideoItem objects newest first, getVideoIds
 * returns only the ids, findByVideoId returns a lookup cursor and deleteByVideoId removes every
 * row with that id. Both getAll and getVideoIds close the database they are given.
 */
package com.software.dsp.videosPUBG.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import java.util.ArrayList;

/**
 * Clase que maneja la base de datos SQLite en android
 * que contiene informacion de los videos favoritos
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    public FavoritesDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * getAll and getVideoIds read columns by position, so index 2 is idVideo and indexes 1 to 6
     * map to the VideoItem constructor arguments in order; changing this column order breaks them.
     */
    String createSql = "CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " title TEXT NOT NULL, idVideo TEXT NOT NULL, date TEXT NOT NULL, channel TEXT NOT NULL," +
            " urlImage TEXT NOT NULL, idChannel TEXT NOT NULL, dischargeDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }

    public static Cursor findByVideoId(SQLiteDatabase db, String videoId){
        // The caller must close the returned cursor; whether it has any rows tells if the video is
        // already a favorite.
        return db.rawQuery("SELECT idVideo FROM favorite WHERE idVideo=?", new String[]{String.valueOf(videoId)});
    }

    public static ArrayList<VideoItem> getAll(SQLiteDatabase db){
        ArrayList<VideoItem> allFavorites = new ArrayList<>();

        if(!AppUtils.isBlank(db)){
            // ORDER BY dischargeDate DESC lists the most recently saved first; rows saved within
            // the same second have no set order among themselves.
            Cursor c = db.rawQuery("SELECT * FROM favorite ORDER BY dischargeDate DESC", new String[]{});

            c.moveToFirst();
            while (!c.isAfterLast()) {
                String itemTitle = c.getString(1);
                String idVideo = c.getString(2);
                String itemDate = c.getString(3);
                String itemChannel = c.getString(4);
                String itemUrlImage = c.getString(5);
                String idChannel = c.getString(6);
                VideoItem item = new VideoItem(itemTitle, idVideo, itemDate, itemChannel, itemUrlImage, idChannel);
                allFavorites.add(item);
                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return allFavorites;
    }

    public static void insert(SQLiteDatabase db, String itemTitle, String idVideo, String itemDate, String itemChannel, String itemUrlImage, String idChannel){
        // Apostrophes are replaced only in title and channel; a null value is kept, and
        // String.valueOf below stores it as the text null, so the NOT NULL columns still accept
        // it.
        String title = !AppUtils.isBlank(itemTitle) ? itemTitle.replaceAll("'", Constants.apostropheReplacement) : itemTitle;
        String channel = !AppUtils.isBlank(itemChannel) ? itemChannel.replaceAll("'", Constants.apostropheReplacement) : itemChannel;
        String query = "INSERT INTO favorite (title, idVideo, date, channel, urlImage, idChannel)" +
                " VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(query, new Object[]{String.valueOf(title), String.valueOf(idVideo), String.valueOf(itemDate), String.valueOf(channel), String.valueOf(itemUrlImage), String.valueOf(idChannel)});
    }

    public static ArrayList<String> getVideoIds(SQLiteDatabase db){
        ArrayList<String> allFavorites = new ArrayList<>();

        if(!AppUtils.isBlank(db)) {
            Cursor c = db.rawQuery("SELECT * FROM favorite ORDER BY dischargeDate DESC", new String[]{});

            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Column 2 is idVideo, so this collects the ids in the same newest-first order as
                // getAll.
                allFavorites.add(c.getString(2));
                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return allFavorites;
    }

    public static void deleteByVideoId(SQLiteDatabase db, String videoId){
        db.delete("favorite", "idVideo=?", new String[]{videoId});
    }
}
