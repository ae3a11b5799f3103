/*
 * SQLite helper for the watchLater table of videos saved to watch later, with the same columns as
 * the favorite table. Static helpers take an open SQLiteDatabase: insert adds a row, getAll
 * rebuilds VideoItem objects newest first, getVideoIds returns just the ids, findByVideoId returns
 * a lookup cursor and deleteByVideoId removes matching rows. getAll and getVideoIds close the
 * database they receive, so FavoritesFragment opens a fresh helper for each read.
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

public class WatchLaterDatabase extends SQLiteOpenHelper {
    /**
     * Columns are read by position: 1 title, 2 idVideo, 3 date, 4 channel, 5 urlImage, 6
     * idChannel.
     */
    String createSql = "CREATE TABLE watchLater (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " title TEXT NOT NULL, idVideo TEXT NOT NULL, date TEXT NOT NULL, channel TEXT NOT NULL," +
            " urlImage TEXT NOT NULL, idChannel TEXT NOT NULL, dischargeDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)";

    public WatchLaterDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }

    public static Cursor findByVideoId(SQLiteDatabase db, String videoId){
        // The caller owns the cursor and must close it; no rows means the video is not on the
        // list.
        return db.rawQuery("SELECT idVideo FROM watchLater WHERE idVideo=?", new String[]{String.valueOf(videoId)});
    }

    public static ArrayList<VideoItem> getAll(SQLiteDatabase db){
        ArrayList<VideoItem> allWatchLater = new ArrayList<>();

        if(!AppUtils.isBlank(db)) {
            Cursor c = db.rawQuery("SELECT * FROM watchLater ORDER BY dischargeDate DESC", new String[]{});

            c.moveToFirst();
            while (!c.isAfterLast()) {
                String itemTitle = c.getString(1);
                String idVideo = c.getString(2);
                String itemDate = c.getString(3);
                String itemChannel = c.getString(4);
                String itemUrlImage = c.getString(5);
                String idChannel = c.getString(6);
                VideoItem item = new VideoItem(itemTitle, idVideo, itemDate, itemChannel, itemUrlImage, idChannel);
                allWatchLater.add(item);
                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return allWatchLater;
    }

    public static void insert(SQLiteDatabase db, String itemTitle, String idVideo, String itemDate, String itemChannel, String itemUrlImage, String idChannel){
        // Only title and channel get apostrophes replaced; other values are bound as given, and
        // any null becomes the text null through String.valueOf.
        String title = !AppUtils.isBlank(itemTitle) ? itemTitle.replaceAll("'", Constants.apostropheReplacement) : itemTitle;
        String channel = !AppUtils.isBlank(itemChannel) ? itemChannel.replaceAll("'", Constants.apostropheReplacement) : itemChannel;
        String query = "INSERT INTO watchLater (title, idVideo, date, channel, urlImage, idChannel)" +
                " VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(query, new Object[]{String.valueOf(title), String.valueOf(idVideo), String.valueOf(itemDate), String.valueOf(channel), String.valueOf(itemUrlImage), String.valueOf(idChannel)});
    }

    public static ArrayList<String> getVideoIds(SQLiteDatabase db){
        ArrayList<String> allFavorites = new ArrayList<>();

        if(!AppUtils.isBlank(db)){
            // Runs the same newest-first query as getAll, keeping only column 2, the video id.
            Cursor c = db.rawQuery("SELECT * FROM watchLater ORDER BY dischargeDate DESC", new String[]{});

            c.moveToFirst();
            while (!c.isAfterLast()) {
                allFavorites.add(c.getString(2));
                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return allFavorites;
    }

    public static void deleteByVideoId(SQLiteDatabase db, String videoId){
        // Deletes every row with this id, so duplicates added by repeated inserts are all removed
        // at once.
        db.delete("watchLater", "idVideo=?", new String[]{videoId});
    }
}
