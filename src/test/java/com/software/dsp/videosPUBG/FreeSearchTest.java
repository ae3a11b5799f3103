/*
 * Drives the free-search flow end to end against the local API server. The search fragment inside
 * MainActivity builds the intent, VideoListActivity runs the search and fills its list, and the
 * tests check row taps, empty results, offline starts and interstitial timing. launch builds the
 * list screen straight from the three extras the search screen sends. The assert helpers check
 * which replacement layout appears and that its back button closes the screen.
 */
package com.software.dsp.videosPUBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeSearchTest extends ApiTestSupport {

    private static VideoListActivity launch(String text, String order, String channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("txtFreeSearch", text).putExtra("spinnerFreeSearch", order).putExtra("idChannel", channel);
        // An extra passed as null stays null, which is how the tests express channel-only and
        // text-only searches.
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    private static MainActivity searchScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup and after the menu action lets the fragment transaction run, so the
        // search fragment is in place before it is asserted.
        ShadowLooper.idleMainLooper();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_videos, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof FreeSearchFragment);
        return main;
    }

    /* the no_videos layout is shown, and its back button closes the activity */
    private static void assertNoVideos(VideoListActivity activity) {
        // The no-videos layout appears only after the background search returns, so this waits.
        // The offline layout below is checked at once, since it must already be in place when
        // launch returns.
        waitFor(() -> activity.findViewById(R.id.btnBackNoVideo) != null);
        activity.findViewById(R.id.btnBackNoVideo).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void assertNoOnline(VideoListActivity activity) {
        assertNull(activity.findViewById(R.id.lstVideosListView));
        activity.findViewById(R.id.btnBackNoOnline).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWithTextAndSortListsMatchingVideosInOrder() {
        MainActivity main = searchScreen();
        ((TextView) main.findViewById(R.id.textFreeSearch)).setText("PUBG");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(5);
        ShadowLooper.idleMainLooper();
        // After position 5 of the sort spinner is chosen and the looper idles so the selection
        // lands, the click must start VideoListActivity with viewCount as the order.
        main.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PUBG", intent.getStringExtra("txtFreeSearch"));
        assertEquals("viewCount", intent.getStringExtra("spinnerFreeSearch"));

        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        List<String> titles = titles(filledList(list, R.id.lstVideosListView));
        // Twelve catalogue videos match PUBG, but one page holds PAGE_SIZE, so the list has 10
        // rows; the first three follow view counts 500, 300 and 200.
        assertEquals(10, titles.size());
        assertEquals(List.of("PUBG one", "PUBG two PUBG", "Third PUBG PUBG PUBG"), titles.subList(0, 3));
    }

    @Test
    public void searchWithoutSortOnlyToastsThePrompt() {
        MainActivity main = searchScreen();
        ((TextView) main.findViewById(R.id.textFreeSearch)).setText("PUBG");
        // Without a sort choice, and again with position 0, the search only shows the sort prompt
        // as a toast and starts nothing.
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.global_spinner_sort), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(0);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.global_spinner_sort), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tapOnRowSavesAndPlaysTheVideo() {
        // Only v2's title contains two, so the list has one row.
        VideoListActivity activity = launch("two", "date", null);
        ListView list = filledList(activity, R.id.lstVideosListView);
        assertEquals(List.of("PUBG two PUBG"), titles(list));
        // A row click must store v2 in the LastQueriesC history and open its watch URL with
        // ACTION_VIEW.
        list.performItemClick(row(list, 0), 0, 0);
        List<VideoItem> saved = LastQueriesDatabase.getAll(
                new LastQueriesDatabase(activity, "LastQueriesC", null, 1).getReadableDatabase());
        assertEquals(1, saved.size());
        assertEquals("v2", saved.get(0).getVideoId());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=v2", play.getDataString());
    }

    @Test
    public void channelVideosAreListedByDate() {
        VideoListActivity activity = launch(null, "date", "C1");
        // C1 holds v1 from 2020 and v2 from 2021, so newest first gives v2, then v1.
        assertEquals(List.of("PUBG two PUBG", "PUBG one"), titles(filledList(activity, R.id.lstVideosListView)));
    }

    @Test
    public void noMatchOrFailedRequestShowsNoVideos() {
        // Three empty results are checked: no match, a connection to port 1 that fails, and an
        // empty key. apiUrl is restored between the cases, and both values again in finally.
        assertNoVideos(launch("nomatchatall", "date", null));
        String url = Constants.apiUrl;
        String key = Constants.apiKey;
        try {
            Constants.apiUrl = "http://127.0.0.1:1/youtube/v3/";
            assertNoVideos(launch("PUBG", "date", null));
            Constants.apiUrl = url;
            Constants.apiKey = "";
            assertNoVideos(launch("PUBG", "date", null));
        } finally {
            Constants.apiUrl = url;
            Constants.apiKey = key;
        }
    }

    @Test
    public void withoutPermissionOrNetworkShowsNoOnline() {
        Context ctx = RuntimeEnvironment.getApplication();
        // First INTERNET is denied, then INTERNET is granted with no active network; both cases
        // must show the offline layout.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertNoOnline(launch("PUBG", "date", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNoOnline(launch("PUBG", "date", null));
    }

    @Test
    public void interstitialOnlyFromTheSecondAccess() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With countAccess 1 no interstitial is made and the list's own back button closes the
        // screen; with 2 a loaded interstitial exists and the system back closes it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("countAccess", 1).commit();
        VideoListActivity first = launch("two", "date", null);
        assertNull(first.interstitialAd);
        filledList(first, R.id.lstVideosListView);
        first.findViewById(R.id.btnBackVideoList).performClick();
        assertTrue(first.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("countAccess", 2).commit();
        VideoListActivity later = launch("two", "date", null);
        assertTrue(later.interstitialAd.isLoaded());
        filledList(later, R.id.lstVideosListView);
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }
}
