/*
 * Tests the app's stored lists of favourites, watch later, last watched and favourite channels,
 * both at the database helper level and as MainActivity screens. The helpers open each SQLite
 * database by name, and store() inserts a row and then rewrites its dischargeDate, so tests
 * control the order the screens sort by. The screen tests pick a drawer entry and then check the
 * rows, their icons, or what clicking their buttons stores and starts. Intents started by clicks
 * are read back one at a time through started().
 */
package com.software.dsp.videosPUBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.software.dsp.videosPUBG.database.FavoriteChannelDatabase;
import com.software.dsp.videosPUBG.database.FavoritesDatabase;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.database.WatchLaterDatabase;
import com.software.dsp.videosPUBG.model.Channel;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.Constants;
import com.software.dsp.videosPUBG.search.VideoFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StoredListsTest extends ApiTestSupport {

    /**
     * Every database helper is built on the application context, so all of them share the test's
     * one on-disk store.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each helper opens a fresh helper object at version 1 on the named database; callers close
     * the handle or leave it open.
     */
    private static SQLiteDatabase fav() {
        return new FavoritesDatabase(ctx(), "favorite", null, 1).getWritableDatabase();
    }

    private static SQLiteDatabase later() {
        return new WatchLaterDatabase(ctx(), "watchLater", null, 1).getWritableDatabase();
    }

    private static SQLiteDatabase last() {
        return new LastQueriesDatabase(ctx(), "LastQueriesC", null, 1).getWritableDatabase();
    }

    private static SQLiteDatabase chan() {
        return new FavoriteChannelDatabase(ctx(), "FavoriteChannelC", null, 1).getWritableDatabase();
    }

    /* stores video id titled "T id" in the table, saved on the given day of 2020 */
    private static void store(String table, String id, int day) {
        // Any table name other than favorite or watchLater goes to the last-watched store.
        SQLiteDatabase db = table.equals("favorite") ? fav() : table.equals("watchLater") ? later() : last();
        if (table.equals("favorite")) {
            FavoritesDatabase.insert(db, "T " + id, id, "d", "ch", "u", "C1");
        } else if (table.equals("watchLater")) {
            WatchLaterDatabase.insert(db, "T " + id, id, "d", "ch", "u", "C1");
        } else {
            LastQueriesDatabase.insert(db, "T " + id, id, "d", "ch", "u", "C1");
        }
        // The day is appended as a single digit after a fixed prefix, so only days 1 to 9 give a
        // valid timestamp; a larger day sorts later, so day 3 counts as newer than day 1.
        db.execSQL("UPDATE " + table + " SET dischargeDate=? WHERE idVideo=?", new Object[]{"2020-01-0" + day + " 00:00:00", id});
        db.close();
    }

    private static List<String> lastIds() {
        return LastQueriesDatabase.getAll(last()).stream().map(VideoItem::getVideoId).collect(Collectors.toList());
    }

    /**
     * Returns the drawable resource id that Robolectric records for the button's image, which is
     * how the test tells the on and off icons apart.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a fresh activity and switches it to the given drawer screen.
     */
    private static MainActivity open(int navId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(activity, navId);
        return activity;
    }

    private static void choose(MainActivity activity, int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        ShadowLooper.idleMainLooper();
    }

    /* the message of the no-results layout the screen shows */
    private static String message(Activity activity) {
        ViewGroup main = activity.findViewById(R.id.main_layout);
        assertEquals(1, main.getChildCount());
        return ((TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowActionsOnTopRated() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(filledList(activity, R.id.lstVideosListView), 0);
        View favourite = row.findViewById(R.id.btnAddFavVideo), watchLater = row.findViewById(R.id.btnWatchLater);
        favourite.performClick();
        watchLater.performClick();
        assertEquals(List.of("v3"), VideoFlags.loadFavoriteIds(activity));
        assertEquals(List.of("v3"), VideoFlags.loadWatchLaterIds(activity));
        assertEquals(R.drawable.ic_fav, icon(row, R.id.btnAddFavVideo));
        assertEquals(R.drawable.ic_watch_later, icon(row, R.id.btnWatchLater));
        favourite.performClick();
        watchLater.performClick();
        assertEquals(List.of(), VideoFlags.loadFavoriteIds(activity));
        assertEquals(List.of(), VideoFlags.loadWatchLaterIds(activity));
        assertEquals(R.drawable.ic_no_fav, icon(row, R.id.btnAddFavVideo));
        assertEquals(R.drawable.ic_no_watch_later, icon(row, R.id.btnWatchLater));

        // Playing both records the video in last watched and opens it with a view intent.
        row.findViewById(R.id.btnPlayVideo).performClick();
        assertEquals(List.of("v3"), lastIds());
        Intent play = started(activity);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=v3", play.getDataString());

        // The detail screen gets every field of the row as string extras, including the channel id
        // C2.
        row.findViewById(R.id.btnVideoDetail).performClick();
        Intent details = started(activity);
        assertEquals(SeeVideoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Third PUBG PUBG PUBG", details.getStringExtra("title"));
        assertEquals("Beta Games", details.getStringExtra("channel"));
        assertEquals("v3", details.getStringExtra("idVideo"));
        assertEquals("2019-01-01T00:00:00Z", details.getStringExtra("date"));
        assertTrue(details.getStringExtra("urlImage").endsWith("/vi/v3/mqdefault.jpg"));
        assertEquals("C2", details.getStringExtra("idChannel"));
    }

    @Test
    public void thumbnailTitleDateAndChannelTapsPlay() {
        store("favorite", "v1", 1);
        MainActivity activity = open(R.id.nav_favorites);
        View row = row(activity.findViewById(R.id.lstVideosListView), 0);
        for (int id : new int[]{R.id.lstImageView, R.id.lstTextTitle, R.id.lstTextDate, R.id.lstTextChannel}) {
            row.findViewById(id).performClick();
            assertEquals("https://www.youtube.com/watch?v=v1", started(activity).getDataString());
        }
        assertEquals(List.of("v1", "v1", "v1", "v1"), lastIds());
    }

    @Test
    public void favouritesNewestFirstWithWatchLaterIcons() {
        store("favorite", "v1", 3);
        store("favorite", "v2", 1);
        store("favorite", "v3", 2);
        store("watchLater", "v3", 1);
        ListView list = open(R.id.nav_favorites).findViewById(R.id.lstVideosListView);
        assertEquals(List.of("T v1", "T v3", "T v2"), titles(list));
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.ic_fav, icon(row(list, i), R.id.btnAddFavVideo));
            assertEquals(i == 1 ? R.drawable.ic_watch_later : R.drawable.ic_no_watch_later, icon(row(list, i), R.id.btnWatchLater));
        }
    }

    @Test
    public void watchLaterWithFavouriteIconsFromFavourites() {
        store("watchLater", "v1", 2);
        store("watchLater", "v2", 1);
        store("favorite", "v2", 1);
        store("favorite", "v4", 2);
        ListView list = open(R.id.nav_watch_later).findViewById(R.id.lstVideosListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Set.of("T v1", "T v2"), Set.copyOf(titles(list)));
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            boolean favourite = text(row, R.id.lstTextTitle).equals("T v2");
            assertEquals(favourite ? R.drawable.ic_fav : R.drawable.ic_no_fav, icon(row, R.id.btnAddFavVideo));
            assertEquals(R.drawable.ic_watch_later, icon(row, R.id.btnWatchLater));
        }
    }

    @Test
    public void lastWatchedNewestFirst() {
        store("lastQueries", "v2", 1);
        store("lastQueries", "v1", 3);
        store("lastQueries", "v3", 2);
        ListView list = open(R.id.nav_my_last_queries).findViewById(R.id.lstVideosListView);
        assertEquals(List.of("T v1", "T v3", "T v2"), titles(list));
    }

    @Test
    public void emptyStoresShowNoResults() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int nav : new int[]{R.id.nav_favorites, R.id.nav_watch_later, R.id.nav_my_last_queries}) {
            choose(activity, nav);
            assertEquals(activity.getString(R.string.global_no_results), message(activity));
        }
        choose(activity, R.id.nav_channels);
        assertEquals(activity.getString(R.string.global_no_results_channels), message(activity));
    }

    @Test
    public void favouriteChannels() {
        SQLiteDatabase db = chan();
        FavoriteChannelDatabase.insert(db, "C1", "Alpha PUBG", "u1");
        FavoriteChannelDatabase.insert(db, "C2", "Beta Games", "u2");
        db.close();
        MainActivity activity = open(R.id.nav_channels);
        ListView list = activity.findViewById(R.id.lstChannelsListView);
        List<String> names = List.of(text(row(list, 0), R.id.lstTextChannel), text(row(list, 1), R.id.lstTextChannel));
        assertEquals(Set.of("Alpha PUBG", "Beta Games"), Set.copyOf(names));
        View row = row(list, names.indexOf("Alpha PUBG"));

        // The first click unfollows C1 and shows the unfollow toast; the second follows it again.
        row.findViewById(R.id.btnLikeChannel).performClick();
        assertEquals(List.of("C2"), channelIds());
        assertEquals(R.drawable.ic_no_like, icon(row, R.id.btnLikeChannel));
        assertEquals(activity.getString(R.string.channel_detail_no_follow), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.btnLikeChannel).performClick();
        assertEquals(Set.of("C1", "C2"), Set.copyOf(channelIds()));
        assertEquals(R.drawable.ic_like, icon(row, R.id.btnLikeChannel));
        assertEquals(activity.getString(R.string.channel_detail_follow), ShadowToast.getTextOfLatestToast());

        // Channel videos opens VideoListActivity sorted by date, and the detail button, name and
        // image all open the channel screen with its id and name.
        row.findViewById(R.id.btnChannelVideos).performClick();
        Intent videos = started(activity);
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("C1", videos.getStringExtra("idChannel"));
        assertEquals("date", videos.getStringExtra("spinnerFreeSearch"));
        for (int id : new int[]{R.id.btnChannelDetail, R.id.lstTextChannel, R.id.imageChannelView}) {
            row.findViewById(id).performClick();
            Intent channel = started(activity);
            assertEquals(SeeChannelActivity.class.getName(), channel.getComponent().getClassName());
            assertEquals("C1", channel.getStringExtra("idChannel"));
            assertEquals("Alpha PUBG", channel.getStringExtra("channelName"));
        }
        // Sharing a channel sends the channel URL prefix followed by its id through a chooser.
        row.findViewById(R.id.btnShareChannel).performClick();
        Intent share = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Constants.channelUrlPrefix + "C1",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens a new channel-database handle and returns the ids of all stored channels.
     */
    private static List<String> channelIds() {
        return FavoriteChannelDatabase.getAll(chan()).stream().map(Channel::getId).collect(Collectors.toList());
    }

    @Test
    public void lastWatchedKeepsAtMost301() {
        for (int i = 0; i < 302; i++) {
            LastQueriesDatabase.insertCapped(last(), "t", "id" + i, "d", "c", "u", "C1");
        }
        List<String> ids = lastIds();
        assertEquals(301, ids.size());
        assertFalse(ids.contains("id0"));
        assertTrue(ids.contains("id1") && ids.contains("id301"));
    }

    @Test
    public void apostrophesReplacedInEveryTable() {
        SQLiteDatabase db = fav();
        FavoritesDatabase.insert(db, "Don't stop", "v1", "d", "Bob's", "u", "C1");
        VideoItem favourite = FavoritesDatabase.getAll(db).get(0);
        db = later();
        WatchLaterDatabase.insert(db, "Don't stop", "v1", "d", "Bob's", "u", "C1");
        VideoItem watchLater = WatchLaterDatabase.getAll(db).get(0);
        db = last();
        LastQueriesDatabase.insert(db, "Don't stop", "v1", "d", "Bob's", "u", "C1");
        VideoItem watched = LastQueriesDatabase.getAll(db).get(0);
        String bobs = "Bob" + Constants.apostropheReplacement + "s";
        for (VideoItem item : List.of(favourite, watchLater, watched)) {
            assertEquals("Don" + Constants.apostropheReplacement + "t stop", item.getTitle());
            assertEquals(bobs, item.getChannelName());
        }
        db = chan();
        FavoriteChannelDatabase.insert(db, "C1", "Bob's", "u");
        assertEquals(bobs, FavoriteChannelDatabase.getAll(db).get(0).getName());
    }

    @Test
    public void deleteByVideoIdRemovesEveryCopy() {
        store("favorite", "v1", 1);
        store("favorite", "v1", 2);
        store("favorite", "v2", 1);
        store("watchLater", "v1", 1);
        store("watchLater", "v1", 2);
        store("watchLater", "v2", 1);
        SQLiteDatabase db = fav();
        FavoritesDatabase.deleteByVideoId(db, "v1");
        assertEquals(List.of("v2"), FavoritesDatabase.getVideoIds(db));
        db = later();
        WatchLaterDatabase.deleteByVideoId(db, "v1");
        assertEquals(List.of("v2"), WatchLaterDatabase.getVideoIds(db));
    }
}
