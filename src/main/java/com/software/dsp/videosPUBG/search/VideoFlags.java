/*
 * Holds three Boolean arrays that run parallel to a list's videos, one slot per row. It also loads
 * the stored favorite and watch-later ids that decide those slots. Tasks replace whole arrays
 * through the setters rather than resizing them, and each load opens its database helper anew and
 * reads every id.
 */
package com.software.dsp.videosPUBG.search;

import android.content.Context;

import com.software.dsp.videosPUBG.database.FavoritesDatabase;
import com.software.dsp.videosPUBG.database.WatchLaterDatabase;

import java.util.ArrayList;

/**
 * The per-row flags of a list, indexed like the list: favorite video, watch later and followed
 * channel.
 */
public class VideoFlags {

    /**
     * The arrays start at length zero, not null, so a first page can copy and grow them without a
     * null check. The slots are boxed Booleans and read null until they are set.
     */
    private Boolean[] favoriteFlags = new Boolean[0];
    private Boolean[] watchLaterFlags = new Boolean[0];
    private Boolean[] followedFlags = new Boolean[0];

    /* ids of the videos stored in the favorite database */
    public static ArrayList<String> loadFavoriteIds(Context context) {
        return FavoritesDatabase.getVideoIds(new FavoritesDatabase(context, "favorite", null, 1).getWritableDatabase());
    }

    /* ids of the videos stored in the watch later database */
    public static ArrayList<String> loadWatchLaterIds(Context context) {
        return WatchLaterDatabase.getVideoIds(new WatchLaterDatabase(context, "watchLater", null, 1).getWritableDatabase());
    }

    public Boolean[] getFavoriteFlags() {
        return favoriteFlags;
    }

    public void setFavoriteFlags(Boolean[] favoriteFlags) {
        this.favoriteFlags = favoriteFlags;
    }

    public Boolean[] getWatchLaterFlags() {
        return watchLaterFlags;
    }

    public void setWatchLaterFlags(Boolean[] watchLaterFlags) {
        this.watchLaterFlags = watchLaterFlags;
    }

    public Boolean[] getFollowedFlags() {
        return followedFlags;
    }

    public void setFollowedFlags(Boolean[] followedFlags) {
        this.followedFlags = followedFlags;
    }
}
