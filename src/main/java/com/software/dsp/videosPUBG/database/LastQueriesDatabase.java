/*
 * SQLite helper for the lastQueries table, a history of videos with the same columns as the
 * favorite and watch later tables. getAll returns the rows newest first as VideoItem objects, and
 * insert adds one row. insertCapped counts the rows first, deletes the row with the lowest id when
 * the count exceeds 300, then inserts. getAll and insertCapped both close the database handle they
 * receive.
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

public class LastQueriesDatabase extends SQLiteOpenHelper {

    public LastQueriesDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * getAll reads column positions 1 to 6 by index, matching the VideoItem constructor order.
     */
    String createSql = "CREATE TABLE lastQueries (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " title TEXT NOT NULL, idVideo TEXT NOT NULL, date TEXT NOT NULL, channel TEXT NOT NULL," +
            " urlImage TEXT NOT NULL, idChannel TEXT NOT NULL, dischargeDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }

    public static ArrayList<VideoItem> getAll(SQLiteDatabase db){
        ArrayList<VideoItem> allLastQueries = new ArrayList<>();

        if(!AppUtils.isBlank(db)) {
            Cursor c = db.rawQuery("SELECT * FROM lastQueries ORDER BY dischargeDate DESC", new String[]{});

            // An empty table leaves the cursor after the last row, so the result is an empty list.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String itemTitle = c.getString(1);
                String idVideo = c.getString(2);
                String itemDate = c.getString(3);
                String itemChannel = c.getString(4);
                String itemUrlImage = c.getString(5);
                String idChannel = c.getString(6);
                VideoItem item = new VideoItem(itemTitle, idVideo, itemDate, itemChannel, itemUrlImage, idChannel);
                allLastQueries.add(item);
                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return allLastQueries;
    }

    public static void insert(SQLiteDatabase db, String itemTitle, String idVideo, String itemDate, String itemChannel, String itemUrlImage, String idChannel){
        // Apostrophes in title and channel become Constants.apostropheReplacement; the values are
        // then bound as parameters, with a null turned into the text null by String.valueOf.
        String title = !AppUtils.isBlank(itemTitle) ? itemTitle.replaceAll("'", Constants.apostropheReplacement) : itemTitle;
        String channel = !AppUtils.isBlank(itemChannel) ? itemChannel.replaceAll("'", Constants.apostropheReplacement) : itemChannel;
        String query = "INSERT INTO lastQueries (title, idVideo, date, channel, urlImage, idChannel)" +
                " VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(query, new Object[]{String.valueOf(title), String.valueOf(idVideo), String.valueOf(itemDate), String.valueOf(channel), String.valueOf(itemUrlImage), String.valueOf(idChannel)});
    }

    // Drops the oldest entry once more than 300 are stored, then inserts the new one
    public static void insertCapped(SQLiteDatabase db, String itemTitle, String idVideo, String itemDate, String itemChannel, String itemUrlImage, String idChannel){
        if(!AppUtils.isBlank(db)) {
            Cursor c = db.rawQuery("SELECT count(*) FROM lastQueries", new String[]{});
            c.moveToFirst();
            // Example: with 301 rows the oldest is removed and the insert brings the count back to
            // 301; with 300 rows nothing is removed and the table grows to 301, so it settles at
            // 301 rows.
            if(c.getInt(0) > 300){
                // The lowest id is the earliest insert, since AUTOINCREMENT never reuses ids.
                db.execSQL("DELETE FROM lastQueries WHERE id=(SELECT MIN(id) FROM lastQueries)");
            }
            insert(db, itemTitle, idVideo, itemDate, itemChannel, itemUrlImage, idChannel);
            c.close();
            // Closes the database after the insert, so the caller cannot reuse the handle.
            db.close();
        }

    }
}
