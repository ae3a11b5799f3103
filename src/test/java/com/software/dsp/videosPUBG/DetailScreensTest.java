/*
 * Drives the video detail, channel detail and full-screen player screens against the local API
 * server. Each test launches a screen with extras given as key/value pairs, waits for the channel
 * fetch to fill the stats, then checks texts, follow state, stored history, clipboard, share
 * intents, interstitial ads and the offline and player-error paths. Databases and preferences are
 * read and written directly under the names the app uses. Helper methods wrap reflection, chooser
 * unwrapping and looper waits.
 */
package com.software.dsp.videosPUBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.software.dsp.videosPUBG.database.FavoriteChannelDatabase;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.model.Channel;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends ApiTestSupport {

    /**
     * Alternating extra keys and values for v1; index 5 holds the video id and index 11 the
     * channel id, which the hidden-subscriber test swaps.
     */
    private static final String[] V1 = {"title", "PUBG one", "channel", "Alpha PUBG", "idVideo", "v1",
            "date", "2020-01-01", "urlImage", "https://i.ytimg.com/vi/v1/mqdefault.jpg", "idChannel", "C1"};
    /**
     * Channel stat views in the order subscribers, videos, views and comments, matching the
     * expected lists below.
     */
    private static final int[] CHANNEL = {R.id.suscribersDetailChannel, R.id.numVideosDetailChannel,
            R.id.viewsDetailChannel, R.id.commentsDetailChannel};

    @Test
    public void videoDetailsShowStatsAndChannelAndFollowCopyShare() throws Exception {
        SeeVideoActivity a = launch(SeeVideoActivity.class, V1);
        assertEquals(List.of("PUBG one", "2020-01-01"), texts(a, R.id.valVideoTitle, R.id.valVideoDate));
        assertNotNull(field(a.findViewById(R.id.adView), AdView.class, "request"));
        // Views 500, likes 90 and dislikes 10 match the counts in v1's catalogue row.
        assertEquals(List.of("500", "90", "10", "Alpha PUBG"), fetched(a, R.id.valVideoViews,
                R.id.valVideoLikes, R.id.valVideoDisLikes, R.id.channelNameDetail));
        // C1's expected 1000 subscribers and 2 videos match its catalogue rows, and 800 equals
        // v1's 500 plus v2's 300.
        assertEquals(List.of("1000", "2", "800", "10"), texts(a, CHANNEL));

        Button follow = a.findViewById(R.id.btnFollowChannel);
        // The first click stores the channel in the FavoriteChannelC database and turns the button
        // red with the following label.
        follow.performClick();
        assertEquals(a.getString(R.string.channel_detail_following), follow.getText().toString());
        assertEquals(a.getColor(R.color.red), ((ColorDrawable) follow.getBackground()).getColor());
        List<Channel> rows = FavoriteChannelDatabase.getAll(new FavoriteChannelDatabase(a, "FavoriteChannelC", null, 1).getWritableDatabase());
        assertEquals("C1 Alpha PUBG", rows.get(0).getId() + " " + rows.get(0).getName());
        assertEquals(1, rows.size());
        // a new screen of the same channel starts as following
        Button again = launch(SeeVideoActivity.class, V1).findViewById(R.id.btnFollowChannel);
        assertEquals(a.getString(R.string.channel_detail_following), again.getText().toString());
        // Clicking the first screen's button again removes the row and restores the gray follow
        // label.
        follow.performClick();
        assertEquals(a.getString(R.string.channel_detail_follow_channel), follow.getText().toString());
        assertEquals(a.getColor(R.color.gray), ((ColorDrawable) follow.getBackground()).getColor());
        assertTrue(FavoriteChannelDatabase.getAll(new FavoriteChannelDatabase(a, "FavoriteChannelC", null, 1).getWritableDatabase()).isEmpty());

        // Copy puts the watch URL on the clipboard and shows a toast; share must offer the same
        // URL through a chooser.
        a.findViewById(R.id.btnCopyUrlVideoDetail).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.youtube.com/watch?v=v1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.global_video_url_copied), ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.youtube.com/watch?v=v1", shared(a, R.id.btnShareVideo));
    }

    @Test
    public void videoPlayedFromDetailsIsStoredGoesFullscreenAndBackLeavesItFirst() {
        // A count of 2 makes the screen prepare an interstitial, which the second back press
        // checks.
        countAccess(2);
        SeeVideoActivity a = launch(SeeVideoActivity.class, V1);
        assertTrue(lastWatched(a).isEmpty());
        // Nothing is stored on opening; only the click on the player stores v1 in the LastQueriesC
        // history.
        a.findViewById(R.id.youtube_player_view_vid).performClick();
        List<VideoItem> last = lastWatched(a);
        assertEquals(1, last.size());
        assertEquals("v1 PUBG one C1", last.get(0).getVideoId() + " " + last.get(0).getTitle() + " " + last.get(0).getChannelId());
        // The first back press only leaves full screen; the second one finishes the screen, and by
        // then the interstitial is loaded.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.interstitialAd.isLoaded());
        assertTrue(a.isFinishing());
    }

    @Test
    public void channelDetailsShowChannelAndShareAndBack() throws Exception {
        // The paused executor holds background work back, so the test can see the screen before
        // the fetch: the name from the extras and empty comments. runAll then releases the fetch,
        // and fetched waits for its result on the main looper.
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        SeeChannelActivity a = launch(SeeChannelActivity.class, "idChannel", "C1", "channelName", "Given");
        assertEquals(List.of("Given", ""), texts(a, R.id.textChannelName, R.id.commentsDetailChannel));
        fetches.runAll();
        assertNotNull(field(a.findViewById(R.id.adView), AdView.class, "request"));
        assertEquals(List.of("Alpha PUBG", "1000", "2", "800", "10"), fetched(a, R.id.textChannelName,
                R.id.suscribersDetailChannel, R.id.numVideosDetailChannel, R.id.viewsDetailChannel, R.id.commentsDetailChannel));
        // Sharing a channel sends its YouTube address, built from channelUrlPrefix and the id.
        assertEquals(Constants.channelUrlPrefix + "C1", shared(a, R.id.btnShareChannel));
        a.findViewById(R.id.btnBackChannel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void hiddenSubscriberCountShowsDashOnBothDetailScreens() {
        // The clone keeps V1 intact for the other tests; only the video and channel ids change, to
        // v3 and C2, whose catalogue row has true where C1 has false.
        String[] v3 = V1.clone();
        v3[5] = "v3";
        v3[11] = "C2";
        assertEquals("-", fetched(launch(SeeVideoActivity.class, v3), CHANNEL).get(0));
        assertEquals("-", fetched(launch(SeeChannelActivity.class, "idChannel", "C2", "channelName", "B"), CHANNEL).get(0));
    }

    @Test
    public void interstitialIsMadeOnlyFromTheSecondAccess() {
        // countAccess writes the value the screen reads when it is created; 1 leaves
        // mInterstitialAd null and 2 gives a loaded one.
        countAccess(1);
        assertNull(launch(SeeChannelActivity.class, "idChannel", "C1").mInterstitialAd);
        countAccess(2);
        assertTrue(launch(SeeChannelActivity.class, "idChannel", "C1").mInterstitialAd.isLoaded());
    }

    @Test
    public void watchVideoPlaysFullscreenStoresOnceAndClosesOnLeavingFullscreen() throws Exception {
        // Launching the player screen alone stores the video once, without any click.
        WatchVideoActivity a = launch(WatchVideoActivity.class, V1);
        List<VideoItem> last = lastWatched(a);
        assertEquals(1, last.size());
        assertEquals("v1", last.get(0).getVideoId());
        assertFalse(a.isFinishing());
        ((YouTubePlayer) field(a, WatchVideoActivity.class, "player")).setFullscreen(false);
        // Turning off full screen on the private player field, read by reflection, must close the
        // activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailScreensWithoutPermissionOrNetworkShowNoOnlineAndItsBackCloses() {
        // Two offline causes are checked in turn: no INTERNET permission, then the permission but
        // no active network. INTERNET is granted back before the second case, so only the network
        // is missing there.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        closesOffline(launch(SeeChannelActivity.class, "idChannel", "C1", "channelName", "A"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        closesOffline(launch(SeeVideoActivity.class, V1));
    }

    @Test
    public void blankApiKeyShowsThePlayerErrorDialogOnBothPlayerScreens() {
        String key = Constants.apiKey;
        // A key of one space is blank, so both player screens must show their error dialog. The
        // second dialog must be a new one, not the one the first screen left.
        Constants.apiKey = " ";
        try {
            launch(WatchVideoActivity.class, V1);
            Dialog watchDialog = ShadowDialog.getLatestDialog();
            assertNotNull(watchDialog);
            assertTrue(watchDialog.isShowing());
            launch(SeeVideoActivity.class, V1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != watchDialog && dialog.isShowing());
        } finally {
            Constants.apiKey = key;
        }
    }

    /**
     * extras are read as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
     * setup takes the activity through create, start and resume, so the returned screen is
     * visible.
     */
    private static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /* the texts once the channel fetch, which fills the comments last, has ended */
    private static List<String> fetched(Activity a, int... ids) {
        waitFor(() -> !texts(a, R.id.commentsDetailChannel).get(0).isEmpty());
        return texts(a, ids);
    }

    /**
     * Reads a private field by reflection from the class that declares it, which may differ from
     * the runtime class of o, as with AdView's request.
     */
    private static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /* clicks a share button and returns the text of the ACTION_SEND inside the chooser */
    private static String shared(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Opens the history under the database name the app writes, LastQueriesC, and returns every
     * stored video.
     */
    private static List<VideoItem> lastWatched(Context c) {
        return LastQueriesDatabase.getAll(new LastQueriesDatabase(c, "LastQueriesC", null, 1).getWritableDatabase());
    }

    private static void countAccess(int count) {
        // commit writes synchronously, so the next launched screen sees the count.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("countAccess", count).commit();
    }

    private static void closesOffline(Activity a) {
        // No adView means the offline layout replaced the normal one.
        assertNull(a.findViewById(R.id.adView));
        a.findViewById(R.id.btnBackNoOnline).performClick();
        assertTrue(a.isFinishing());
    }
}
