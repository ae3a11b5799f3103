/*
 * Shows the results of a video search in a list. onCreate checks permissions and network
 * availability; when online it reads the search text, spinner choice and channel id from the
 * launching intent. It then shows a progress dialog and passes the dialog, the ListView and those
 * parameters to VideoSearchTask, which runs the search. When offline, it shows the offline layout
 * instead. showNoVideos and openVideoAndSave are public entry points for other code.
 * openVideoAndSave records the chosen video in the last-queries database before opening it in the
 * standalone YouTube player. Banner and interstitial ads are set up only on the online path.
 */
package com.software.dsp.videosPUBG;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;
import com.software.dsp.videosPUBG.search.VideoSearchTask;

/**
 *	Class that implements the activity of the video list
 */
public class VideoListActivity extends Activity implements OnClickListener {

	private ListView listView;
	private ImageButton backButton;
    private ImageButton noVideosBackButton;
	private String spinnerSearch;
	private String searchText;
    private String channelId;
	private ProgressDialog progressDialog;
	/**
	 * Set only on the online path; openVideoAndSave uses it as the Context and launcher.
	 */
	private Activity activity;
	AdView adView;
	InterstitialAd interstitialAd;
	private ImageButton offlineBackButton;
	private boolean online = true;
    private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Both permissions must be granted before network availability is checked; if either is
        // missing, the offline layout is shown.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            online = AppUtils.isNetworkAvailable(this);
        } else {
            online = false;
        }
        if (online) {
            setContentView(R.layout.activity_video_list_layout);
            activity = this;
            adView =  findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The interstitial is created only when countAccess is at least 2; otherwise
            // interstitialAd stays null and back actions simply close the screen.
            int count = prefs.getInt("countAccess",0);
            if (count >= 2) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest2 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest2);
            }
            backButton = findViewById(R.id.btnBackVideoList);
            backButton.setOnClickListener(this);
            listView = (ListView) findViewById(R.id.lstVideosListView);

            //Get search parameters and execute search
            Intent intent = getIntent();
            searchText = intent.getStringExtra("txtFreeSearch");
            spinnerSearch = intent.getStringExtra("spinnerFreeSearch");
            channelId = intent.getStringExtra("idChannel");

            progressDialog = new ProgressDialog(this);
            // The dialog is already showing when it is handed to the search task, along with the
            // list it fills.
            AppUtils.showDialog(progressDialog, getString(R.string.global_searching));

            VideoSearchTask videoSearchTask = new VideoSearchTask(this,getBaseContext(), progressDialog, listView, spinnerSearch,
                searchText, channelId);
            videoSearchTask.execute();

        } else {
            setContentView(R.layout.no_online);
            offlineBackButton = findViewById(R.id.btnBackNoOnline);
            offlineBackButton.setOnClickListener(this);
        }
	}

	/**
	 * Displays the no videos layout and its back button
	 */
	public void showNoVideos() {
		// Replaces the whole content view, so the list and its back button leave the screen; only
		// the no-videos back button is wired.
		setContentView(R.layout.no_videos);
        noVideosBackButton = findViewById(R.id.btnBackNoVideo);
        noVideosBackButton.setOnClickListener(this);

	}
	
	/**
	 * Saves the video information in SQLite database and starts the video play
	 */
	public void openVideoAndSave(VideoItem videoItem) {
		// insertCapped records the chosen video's fields in the last-queries table before playback
		// starts.
		SQLiteOpenHelper dbHelper = new LastQueriesDatabase(activity, "LastQueriesC", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		LastQueriesDatabase.insertCapped(db, videoItem.getTitle(), videoItem.getVideoId(), videoItem.getDate(),
				videoItem.getChannelName(), videoItem.getImageUrl(), videoItem.getChannelId());
		// Arguments are start time 0 ms, autoplay on and lightbox mode off, so the video opens
		// full screen and starts playing at once.
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, Constants.apiKey, videoItem.getVideoId(), 0, true, false);
		activity.startActivity(intent);
	}


	@Override
	public void onBackPressed() {
		// The interstitial is shown only when it exists and has finished loading; the default back
		// handling runs either way.
		if(interstitialAd!=null && interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only the list's own back button may show the interstitial; the offline and no-videos
		// back buttons just finish.
		switch (view.getId()) {
            case R.id.btnBackNoOnline:
                finish();
                break;
			case R.id.btnBackNoVideo:
				finish();
				break;
			case R.id.btnBackVideoList:
				if(interstitialAd!=null && interstitialAd.isLoaded()){
					interstitialAd.show();
				}
				finish();
				break;
		}

	}

	@Override
	public void onDestroy() {

		// adView is null on the offline path, so it is destroyed only when it was looked up.
		if(adView!=null){
			adView.removeAllViews();
			adView.destroy();
		}

		super.onDestroy();
	}

}
