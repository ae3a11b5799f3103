/*
 * Runs the app's main screen: a toolbar with a navigation drawer whose items either swap a content
 * fragment into the main layout or launch share and store intents. onCreate wires the toolbar,
 * drawer toggle and navigation listener. It copies the device locale into Constants when both
 * language and country are non-blank, then shows the top-rated fragment as the starting screen.
 * The static fields activity, navigationView and topRatedFragment must be set in onCreate before
 * showTopRatedFragment reads them. The options menu repeats the drawer's settings, share and store
 * actions, and a counter in default shared preferences decides when the rate-app items appear.
 */
package com.software.dsp.videosPUBG;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.MobileAds;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements FavoriteChannelsFragment.FavoriteChannelsFragmentListener, FavoriteVideosFragment.FavoriteVideosFragmentListener,
        FreeSearchFragment.FreeSearchFragmentListener, LastWatchedFragment.LastWatchedFragmentListener,
        LatestVideosFragment.LatestVideosFragmentListener, LiveVideosFragment.LiveVideosFragmentListener,
        MoreRelevantVideosFragment.MoreRelevantVideosFragmentListener,MostViewedVideosFragment.MostViewedVideosFragmentListener,
        SettingsFragment.OnFragmentInteractionListener, TopRatedFragment.OnFragmentInteractionListener,
        NavigationView.OnNavigationItemSelectedListener,FavoritesFragment.OnFragmentInteractionListener {

    /**
     * Held statically so the static showTopRatedFragment can reach it; created once in onCreate
     * and reused for the first screen only, while the drawer item builds a fresh instance.
     */
    private static TopRatedFragment topRatedFragment;
    private static NavigationView navigationView;

    /**
     * Set to this in onCreate; showTopRatedFragment uses it for the fragment manager and the
     * action bar.
     */
    private static AppCompatActivity activity;
    private SharedPreferences preferences;

    /**
     * Shows the cached top-rated fragment and syncs the drawer's checked item and the toolbar
     * title with it. It is only safe after onCreate has assigned activity, navigationView and
     * topRatedFragment, since all three are read here.
     */
    private static void showTopRatedFragment(){
        AppUtils.replaceAndStore(Constants.apiKey, Constants.keyFragment);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, topRatedFragment).commit();
        navigationView.setCheckedItem(R.id.nav_top_rated);
        activity.getSupportActionBar().setTitle(R.string.navigation_drawer_menu_top_rated);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment fragment = null;
        // Only the fragment items set this, so share, rate and other-app items start an activity
        // and leave the current fragment, checked item and title unchanged.
        boolean changeFragment = false;
        int id = item.getItemId();

        if (id == R.id.nav_latest) {
            fragment = new LatestVideosFragment();
            changeFragment = true;
        } else if (id == R.id.nav_most_viewed) {
            fragment = new MostViewedVideosFragment();
            changeFragment = true;
        } else if (id == R.id.nav_top_rated) {
            fragment = new TopRatedFragment();
            changeFragment = true;
        } else if (id == R.id.nav_more_relevant) {
            fragment = new MoreRelevantVideosFragment();
            changeFragment = true;
        } else if (id == R.id.nav_live_events) {
            fragment = new LiveVideosFragment();
            changeFragment = true;
        } else if (id == R.id.nav_channels) {
            fragment = new FavoriteChannelsFragment();
            changeFragment = true;
        } else if (id == R.id.nav_videos) {
            fragment = new FreeSearchFragment();
            changeFragment = true;
        } else if (id == R.id.nav_favorites) {
            fragment = new FavoriteVideosFragment();
            changeFragment = true;
        } else if (id == R.id.nav_watch_later) {
            fragment = new FavoritesFragment();
            changeFragment = true;
        } else if (id == R.id.nav_my_last_queries) {
            fragment = new LastWatchedFragment();
            changeFragment = true;
        } else if (id == R.id.nav_settings) {
            fragment = new SettingsFragment();
            changeFragment = true;
        } else if (id == R.id.nav_share_app) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.appStoreUrl);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.global_share)));
        } else if (id == R.id.nav_rate_app) {

            // The market URL is tried first; when no installed activity can handle it,
            // ActivityNotFoundException sends the user to the web store URL instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.marketUrl)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appStoreUrl)));
            }

        }  else if (id == R.id.nav_youtuber_earth) {

            // Same market-then-web fallback, aimed at the other app's listing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.otherMarketUrl)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.otherAppStoreUrl)));
            }

        }

        if (changeFragment) {

            // replace drops whatever fragment main_layout held and adds no back-stack entry, so
            // back does not return to the previous section.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).commit();
            item.setChecked(true);
            getSupportActionBar().setTitle(item.getTitle());
        }


        // The drawer closes for every item, including those that only start another activity, and
        // returning true reports the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the superclass, which is what forwards them to fragments that started
        // the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When isDrawerOpen(START) is true, back is taken by the drawer branch and the activity is not left;
        // only otherwise does the default back handling run.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Both parts must be non-blank, so a language-only locale leaves Constants.language and
        // Constants.region unchanged; for en_US they become "en" and "US".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (!AppUtils.isBlank(language) && !AppUtils.isBlank(country))
        {
            Constants.language = language;
            Constants.region = country;
        }
        // These assignments must come before showTopRatedFragment, which reads the static fields
        // set here.
        activity = this;
        topRatedFragment = new TopRatedFragment();
        showTopRatedFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The same "countAccess" key gates the interstitial ad in SeeChannelActivity.
        int accessCount = preferences.getInt("countAccess",0);

        // Worked example: the first menu build reads 0 and stores 1, the second reads 1 and stores
        // 2, and from the third on the value stays at 2, counting stops and the rate items are
        // shown.
        if(2>accessCount){
            accessCount+=1;
            preferences.edit().putInt("countAccess",accessCount).commit();
        }else{
            // Shows the rate item in both the action-bar menu and the drawer menu; below the
            // threshold they keep the visibility set in their menu resources.
            MenuItem item = menu.findItem(R.id.action_rate_app);
            item.setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_rate_app).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            // Matches the drawer's settings item, but the check is moved by id because no drawer
            // MenuItem is at hand here, and the title comes from the action-bar item.
            Fragment settings = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, settings).commit();
            navigationView.setCheckedItem(R.id.nav_settings);
            getSupportActionBar().setTitle(item.getTitle());

        } else if (id == R.id.action_share_app) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.appStoreUrl);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.global_share)));

        }else if (id == R.id.action_rate_app) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.marketUrl)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appStoreUrl)));
            }

        }else if (id == R.id.action_youtuber_earth) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.otherMarketUrl)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.otherAppStoreUrl)));
            }

        } else {
            // Any other id goes to the superclass, and its answer is returned as this method's
            // result.
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

}
