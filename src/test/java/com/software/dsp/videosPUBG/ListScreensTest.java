/*
 * Drives MainActivity through its navigation drawer and toolbar options menu and checks each
 * screen against the API server's catalogue. It covers the online list screens and their paging,
 * the no-connection message, settings, sharing, rating links and locale-based search settings. The
 * helpers send menu actions the way a tap would and then idle the main looper, so posted fragment
 * changes and finished background tasks land before any assertion. Several tests change static
 * Constants, Locale or the AsyncTask executor, and localeWithCountrySetsLanguageAndRegion puts its
 * values back afterwards.
 */
package com.software.dsp.videosPUBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.software.dsp.videosPUBG.search.Constants;
import com.software.dsp.videosPUBG.search.LiveSearchTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ApiTestSupport {

    /**
     * setup() runs the activity through create, start and resume, so menus and the first fragment
     * exist on return.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fires the drawer item's action the same way a tap would, then drains the paused main looper
     * so the fragment swap and title change are applied.
     */
    private static void choose(MainActivity activity, int drawerId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Same as choose but for the toolbar's options menu, which the activity fills in its own menu
     * creation.
     */
    private static void option(MainActivity activity, int menuId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the drawer's checked item, which the activity sets to mark the current screen; this
     * throws if nothing is checked.
     */
    private static int checked(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getCheckedItem().getItemId();
    }

    @Test
    public void topRatedIsTheFirstScreen() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // the drawer toggle sits in the toolbar
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(activity.getString(R.string.navigation_drawer_open), toolbar.getNavigationContentDescription());
        assertEquals(R.id.nav_top_rated, checked(activity));
        assertEquals("Top rated", activity.getSupportActionBar().getTitle());
        ListView list = filledList(activity, R.id.lstVideosListView);
        List<String> titles = titles(list);
        // Ten rows is one page of results; later pages load only as the list reaches its end.
        assertEquals(10, titles.size());
        assertEquals(Arrays.asList("Third PUBG PUBG PUBG", "PUBG one", "PUBG two PUBG"), titles.subList(0, 3));
        assertEquals("Beta Games", text(row(list, 0), R.id.lstTextChannel));
        assertEquals("2019-01-01T00:00:00Z", text(row(list, 0), R.id.lstTextDate));
        assertEquals("Alpha PUBG", text(row(list, 1), R.id.lstTextChannel));
        assertEquals("2020-01-01T00:00:00Z", text(row(list, 1), R.id.lstTextDate));
    }

    @Test
    public void drawerEntriesListInTheirOrder() {
        MainActivity activity = launch();
        filledList(activity, R.id.lstVideosListView);
        // Each entry holds the drawer id, the expected title and the first three expected video
        // titles, so subList(2, 5) lines up with titles.subList(0, 3).
        Object[][] entries = {{R.id.nav_latest, "Latest", "PUBG two PUBG", "PUBG one", "Third PUBG PUBG PUBG"},
                {R.id.nav_most_viewed, "Most viewed", "PUBG one", "PUBG two PUBG", "Third PUBG PUBG PUBG"},
                {R.id.nav_more_relevant, "Most relevant", "PUBG two PUBG", "Third PUBG PUBG PUBG", "PUBG one"}};
        for (Object[] entry : entries) {
            choose(activity, (Integer) entry[0]);
            assertEquals(entry[0], checked(activity));
            assertEquals(entry[1], activity.getSupportActionBar().getTitle());
            List<String> titles = titles(filledList(activity, R.id.lstVideosListView));
            assertEquals(10, titles.size());
            assertEquals(Arrays.asList(entry).subList(2, 5), titles.subList(0, 3));
        }
    }

    @Test
    public void liveEventsListOnlyLiveVideos() {
        MainActivity activity = launch();
        choose(activity, R.id.nav_live_events);
        assertEquals(R.id.nav_live_events, checked(activity));
        assertEquals("Live events", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Third PUBG PUBG PUBG"), titles(filledList(activity, R.id.lstVideosListView)));
    }

    @Test
    public void lastRowLoadsTheNextPageUntilNoToken() {
        ListView list = filledList(launch(), R.id.lstVideosListView);
        Object adapter = list.getAdapter();
        List<Runnable> started = new ArrayList<>();
        // Task runnables are collected instead of run, so the test can count how many loads start
        // and choose when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        // Building row 9, the last of ten, must start exactly one next-page task.
        row(list, 9);
        assertEquals(1, started.size());
        // Runs the background work, then idling the looper delivers its result on the main thread.
        started.get(0).run();
        ShadowLooper.idleMainLooper();
        // The same adapter instance must grow in place, not be replaced.
        assertSame(adapter, list.getAdapter());
        List<String> titles = titles(list);
        assertEquals(12, titles.size());
        assertEquals(Arrays.asList("Third PUBG PUBG PUBG", "PUBG filler 9"), Arrays.asList(titles.get(0), titles.get(11)));
        // the second page had no token: no further task
        row(list, 11);
        ShadowLooper.idleMainLooper();
        assertEquals(1, started.size());
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void lastRowShownTwiceWhileLoadingAppendsThePageOnce() {
        ListView list = filledList(launch(), R.id.lstVideosListView);
        List<Runnable> started = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        // the list may bind its last row again while the next page is still loading
        row(list, 9);
        row(list, 9);
        started.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void listScreensOfflineOrWithoutPermissionShowNoOnline() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Each pass relaunches the activity so that the connection check runs again under the new
        // condition.
        for (int condition = 0; condition < 3; condition++) {
            // no network, then INTERNET withdrawn, then ACCESS_NETWORK_STATE withdrawn
            shadowOf(connectivity).setActiveNetworkInfo(condition == 0 ? null : network);
            // INTERNET is granted again on every pass because the previous pass may have denied
            // it.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
            if (condition > 0) {
                shadowOf(app).denyPermissions(condition == 1 ? Manifest.permission.INTERNET : Manifest.permission.ACCESS_NETWORK_STATE);
            }
            MainActivity activity = launch();
            // Zero stands for the screen shown at launch with no drawer choice; the other ids are
            // chosen in turn on the same activity.
            for (int entry : new int[] {0, R.id.nav_latest, R.id.nav_most_viewed, R.id.nav_more_relevant, R.id.nav_live_events}) {
                if (entry != 0) {
                    choose(activity, entry);
                }
                assertNull(activity.findViewById(R.id.lstVideosListView));
                // In place of the list, the fragment's first child is the text view with the
                // no-connection message.
                ViewGroup view = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
                assertEquals(activity.getString(R.string.global_no_online), ((TextView) view.getChildAt(0)).getText().toString());
            }
        }
    }

    @Test
    public void settingsFromDrawerAndOptionsMenu() {
        for (int route = 0; route < 2; route++) {
            MainActivity activity = launch();
            if (route == 0) {
                choose(activity, R.id.nav_settings);
            } else {
                option(activity, R.id.action_settings);
            }
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof SettingsFragment);
            // The settings content sits in the platform fragment manager, not the support one that
            // holds the screen fragment.
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_settings) instanceof SettingsContentFragment);
            assertEquals(R.id.nav_settings, checked(activity));
            assertEquals("Settings", activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void shareTheAppFromDrawerAndOptionsMenu() {
        MainActivity activity = launch();
        choose(activity, R.id.nav_share_app);
        option(activity, R.id.action_share_app);
        // Both taps each queue one chooser, and getNextStartedActivity pops them in order, so the
        // loop checks each one.
        for (int route = 0; route < 2; route++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Constants.appStoreUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // sharing leaves the screen as it was
        assertEquals(R.id.nav_top_rated, checked(activity));
        assertEquals("Top rated", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void rateAndOtherAppOpenTheMarketElseTheStore() {
        String[][] links = {{Constants.marketUrl, Constants.appStoreUrl}, {Constants.otherMarketUrl, Constants.otherAppStoreUrl}};
        int[][] ids = {{R.id.nav_rate_app, R.id.action_rate_app}, {R.id.nav_youtuber_earth, R.id.action_youtuber_earth}};
        MainActivity activity = launch();
        for (int market = 0; market < 2; market++) {
            if (market == 1) {
                // nothing takes the market links
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                for (String[] link : links) {
                    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(link[1])), new ResolveInfo());
                }
            }
            for (int app = 0; app < 2; app++) {
                choose(activity, ids[app][0]);
                option(activity, ids[app][1]);
                for (int route = 0; route < 2; route++) {
                    Intent view = shadowOf(activity).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, view.getAction());
                    assertEquals(links[app][market], view.getDataString());
                }
            }
        }
        // Every started intent was consumed above, so any leftover would mean an action opened
        // something extra.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateEntriesShownFromTheThirdMenuCreation() {
        MainActivity activity = launch();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int made = 1; made <= 3; made++) {
            if (made > 1) {
                activity.invalidateOptionsMenu();
                ShadowLooper.idleMainLooper();
            }
            // Math.min(made, 2) encodes that cap on the stored count.
            assertEquals(Math.min(made, 2), PreferenceManager.getDefaultSharedPreferences(activity).getInt("countAccess", 0));
            assertEquals(made == 3, drawer.findItem(R.id.nav_rate_app).isVisible());
            assertEquals(made == 3, options.findItem(R.id.action_rate_app).isVisible());
        }
    }

    @Test
    public void localeWithCountrySetsLanguageAndRegion() throws Exception {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            launch();
            assertEquals("fr", Constants.language);
            assertEquals("FR", Constants.region);
            // searchUrl is private and static, so reflection calls it with no instance to check
            // that the query carries the region and language.
            Method searchUrl = LiveSearchTask.class.getDeclaredMethod("searchUrl", String.class);
            searchUrl.setAccessible(true);
            String url = (String) searchUrl.invoke(null, "rating");
            assertTrue(url, url.contains("regionCode=FR") && url.contains("relevanceLanguage=fr"));
            // The values are reset first so that the German launch can show they stay untouched
            // rather than keeping the French ones.
            Constants.language = "en";
            Constants.region = "US";
            Locale.setDefault(new Locale("de"));
            launch();
            assertEquals("en", Constants.language);
            assertEquals("US", Constants.region);
        } finally {
            Locale.setDefault(saved);
            Constants.language = "en";
            Constants.region = "US";
        }
    }
}
