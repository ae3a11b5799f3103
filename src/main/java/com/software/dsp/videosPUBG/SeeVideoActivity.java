/*
 * Plays one video in an embedded YouTube player and shows the video's statistics and its channel's
 * details, with buttons to follow the channel, copy or share the link, and go back. onCreate first
 * decides whether the device is online. Only when it is does it inflate the full layout, read the
 * video fields from the launching intent, start the statistics request and initialize the player;
 * otherwise it shows the offline layout. StatsFetchTask fills the video counters off the main
 * thread, and its onPostExecute shows them and only then starts ChannelFetchTask, so the two
 * requests run one after the other. The player listeners share the player and fullscreenActive
 * fields with onBackPressed, onRestart and onDestroy.
 */
package com.software.dsp.videosPUBG;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.software.dsp.videosPUBG.database.FavoriteChannelDatabase;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	Class that manages the video play and the video and channel info
 */
public class SeeVideoActivity extends YouTubeBaseActivity implements OnClickListener {

	private YouTubePlayerView playerView;
	private FullscreenListener fullscreenListener;
	private PlayerStateListener playerStateListener;
	private EmptyPlayerListener emptyPlayerListener;
	private TextView titleView;
	private TextView dateView;
    private TextView channelNameView;

	private YouTubePlayer player;
	private String videoId;
	private Button followButton;
    private ImageView channelImage;

    private Button copyUrlButton;
    private ImageButton backButton;
    private ImageButton shareButton;
	/**
	 * Kept in step with the player by FullscreenListener; onBackPressed reads it to leave
	 * fullscreen instead of closing the screen.
	 */
	private boolean fullscreenActive = false;
	private TextView viewsValue;
	private TextView likesValue;
	private TextView dislikesValue;
	private ImageView viewsLabel;
	private ImageView likesLabel;
	private ImageView dislikesLabel;
	/**
	 * Written on a background thread by StatsFetchTask and read on the main thread by showStats;
	 * they stay null if the request fails before reaching them.
	 */
	private Integer viewCount;
	private Integer likeCount;
	private Integer dislikeCount;
	private OnInitializedListener initListener;
	private Activity activity;
	private String channelName;
	private String channelId;
	private String date;
	private String title;
	private String thumbnailUrl;
	private String channelThumbUrl;
    private TextView subscribersView;
	private TextView commentsView;
    private TextView videoCountView;
	private TextView viewsView;
	/**
	 * Start at 0 so that ChannelFetchTask.onPostExecute always has a value to call toString on,
	 * even when the channel request fails before setting them.
	 */
	private Integer videoCount = 0;
	private Integer subscriberCount = 0;
	private Long channelViewCount = 0L;
	private Integer commentCount = 0;
	/**
	 * When true, the subscriber view shows "-" instead of subscriberCount.
	 */
	private boolean hiddenSubscribers = false;
	AdView adView;
	InterstitialAd interstitialAd;
	private ImageButton offlineBackButton;
	/**
	 * Decided once in onCreate; onRestart reads it so the player is never initialized while the
	 * offline layout is showing.
	 */
	private boolean online = true;
    private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Network availability is only checked when both permissions are granted; if either is
        // missing the screen goes straight to the offline layout.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            online = AppUtils.isNetworkAvailable(this);
        } else {
            online = false;
        }
        if (online) {
            setContentView(R.layout.activity_see_video_layout);
            adView =  findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The interstitial is created and loaded only when the stored countAccess is at least
            // 2; with a count of 1, interstitialAd stays null and every back action just finishes.
            int count = prefs.getInt("countAccess",0);
            if (count >= 2) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest2 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest2);
            }
            // Kept so the anonymous listener, inner tasks and database helpers can reach the
            // activity as a Context.
            activity = this;
            backButton = findViewById(R.id.btnBackVideo);
            backButton.setOnClickListener(this);
            shareButton = (ImageButton) findViewById(R.id.btnShareVideo);
            shareButton.setOnClickListener(this);
            copyUrlButton = (Button) findViewById(R.id.btnCopyUrlVideoDetail);
            copyUrlButton.setOnClickListener(this);
            playerView = findViewById(R.id.youtube_player_view_vid);
            playerStateListener = new PlayerStateListener();
            emptyPlayerListener = new EmptyPlayerListener();
            fullscreenListener = new FullscreenListener();
            titleView = findViewById(R.id.valVideoTitle);
            dateView = findViewById(R.id.valVideoDate);
            // channelName may later be replaced by the title that ChannelFetchTask fetches.
            Intent intent = getIntent();
            videoId = intent.getStringExtra("idVideo");
            channelName = intent.getStringExtra("channel");
            date = intent.getStringExtra("date");
            title = intent.getStringExtra("title");
            thumbnailUrl = intent.getStringExtra("urlImage");
            channelId = intent.getStringExtra("idChannel");
            titleView.setText(title);
            dateView.setText(date);

            channelImage = findViewById(R.id.imageDetailChannel);
            channelNameView = findViewById(R.id.channelNameDetail);

			subscribersView = findViewById(R.id.suscribersDetailChannel);

            videoCountView = findViewById(R.id.numVideosDetailChannel);

			viewsView = findViewById(R.id.viewsDetailChannel);

            commentsView = findViewById(R.id.commentsDetailChannel);

            // Starting the task before the stat views are hidden is harmless: onPostExecute runs
            // on the main thread, so it cannot run until onCreate has returned.
            StatsFetchTask videoStatsTask = new StatsFetchTask();
            videoStatsTask.execute(videoId);

            viewsValue = findViewById(R.id.valVideoViews);
            viewsLabel = findViewById(R.id.lblVideoViews);
            // Counters stay hidden until showStats reveals them after the statistics request ends.
            viewsValue.setVisibility(View.INVISIBLE);
            viewsLabel.setVisibility(View.INVISIBLE);
            likesValue = findViewById(R.id.valVideoLikes);
            likesLabel = findViewById(R.id.lblVideoLikes);
            likesValue.setVisibility(View.INVISIBLE);
            likesLabel.setVisibility(View.INVISIBLE);
            dislikesValue = findViewById(R.id.valVideoDisLikes);
            dislikesLabel = findViewById(R.id.lblVideoDisLikes);
            dislikesValue.setVisibility(View.INVISIBLE);
            dislikesLabel.setVisibility(View.INVISIBLE);
            initPlayer();
            setupFollowButton();

        } else {
            setContentView(R.layout.no_online);
            offlineBackButton = findViewById(R.id.btnBackNoOnline);
            offlineBackButton.setOnClickListener(this);
        }
	}

    /**
     * Runs on the main thread from StatsFetchTask.onPostExecute. It makes each counter visible and
     * writes "0" for any value AppUtils.isBlank reports blank, for example a count left null by a
     * failed request.
     */
    private void showStats() {
        viewsLabel.setVisibility(View.VISIBLE);
        viewsValue.setVisibility(View.VISIBLE);
        viewsValue.setText(AppUtils.isBlank(viewCount) ? "0" : viewCount.toString());
        likesLabel.setVisibility(View.VISIBLE);
        likesValue.setVisibility(View.VISIBLE);
        likesValue.setText(AppUtils.isBlank(likeCount) ? "0" : likeCount.toString());
        dislikesLabel.setVisibility(View.VISIBLE);
        dislikesValue.setVisibility(View.VISIBLE);
        dislikesValue.setText(AppUtils.isBlank(dislikeCount) ? "0" : dislikeCount.toString());
    }

	private void initPlayer() {

		initListener = new OnInitializedListener() {

			@Override
			public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
				player.setPlayerStateChangeListener(playerStateListener);
				player.setPlaybackEventListener(emptyPlayerListener);
				player.setOnFullscreenListener(fullscreenListener);
                // The player is stored only after initialization succeeds; until then it is null,
                // and the null checks in the other methods skip it.
                SeeVideoActivity.this.player = player;
                // cueVideo loads the video without starting playback, so nothing plays until the
                // user presses play.
                SeeVideoActivity.this.player.cueVideo(videoId);
            }

			@Override
			public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
				// On failure, the player library's own error dialog is shown with request code 0.
				result.getErrorDialog(activity, 0).show();
			}
		};

		// Initialization is asynchronous; the result arrives later in initListener.
		playerView.initialize(Constants.apiKey, initListener);
	}

    /**
     * Looks up channelId in the favourites database. Only when a matching row exists does the
     * button switch to the red "following" state; otherwise the layout's default look is kept.
     */
    private void setupFollowButton() {
        followButton = (Button) findViewById(R.id.btnFollowChannel);
        followButton.setOnClickListener(this);
        SQLiteOpenHelper dbHelper = new FavoriteChannelDatabase(activity, "FavoriteChannelC", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!AppUtils.isBlank(db)) {
            Cursor cursor = FavoriteChannelDatabase.findByChannelId(db, channelId);
            if (cursor.getCount() > 0) {
                followButton.setBackgroundColor(getResources().getColor(R.color.red));
                followButton.setText(getString(R.string.channel_detail_following));
            }
            cursor.close();
            db.close();
        }
    }

    @Override
    public void onBackPressed() {

        // While fullscreen, the first back press only leaves fullscreen; FullscreenListener then
        // clears the flag and pauses playback, so the next press closes the screen.
        if(fullscreenActive && player!=null) {
            player.setFullscreen(false);
        } else {
            // The interstitial is shown only if it exists and its isLoaded() check passes; finish runs
            // either way.
            if(interstitialAd!=null && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
            finish();
        }
    }

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnFollowChannel:

			SQLiteOpenHelper dbHelper = new FavoriteChannelDatabase(activity, "FavoriteChannelC", null, 1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (!AppUtils.isBlank(db)) {
				Cursor cursor = FavoriteChannelDatabase.findByChannelId(db, channelId);
				// Toggles the follow state. An existing row is deleted and the button turns gray;
				// otherwise a row is inserted with the current channelName and channelThumbUrl,
				// which ChannelFetchTask sets once it has finished.
				if (cursor.getCount() > 0) {
                    FavoriteChannelDatabase.deleteByChannelId(db, channelId);
                    followButton.setBackgroundColor(getResources().getColor(R.color.gray));
                    followButton.setText(getString(R.string.channel_detail_follow_channel));
                } else {
                    FavoriteChannelDatabase.insert(db, channelId, channelName, channelThumbUrl);
                    followButton.setBackgroundColor(getResources().getColor(R.color.red));
                    followButton.setText(getString(R.string.channel_detail_following));
                }
				cursor.close();
				db.close();
			}
			break;

        case R.id.btnCopyUrlVideoDetail:
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Same watch URL format as the share action below, built from the video id alone.
            String videoUrl = "https://www.youtube.com/watch?v=" + videoId;
            // The video title is used as the clip's label.
            ClipData clip = ClipData.newPlainText(title, videoUrl);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, getString(R.string.global_video_url_copied), Toast.LENGTH_SHORT).show();
            break;

		case R.id.btnBackVideo:
			// Unlike onBackPressed, this button closes the screen even while the player is
			// fullscreen.
			if(interstitialAd!=null && interstitialAd.isLoaded()){
				interstitialAd.show();
			}
			finish();
			break;

		case R.id.btnShareVideo:
			// A plain-text ACTION_SEND intent with the title as subject and the watch URL as text,
			// offered through a chooser.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, title);
			share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
			startActivity(Intent.createChooser(share, getString(R.string.global_share)));
			break;

		case R.id.btnBackNoOnline:
			finish();
			break;

		}
	}

	@Override
	public void onDestroy() {
		// The player is released and the field is cleared, so any later null check treats the
		// player as absent.
		if (player != null) {
			player.release();
		}
		player = null;

		// adView is null when the offline layout was shown, because it is only looked up on the
		// online path.
		if(adView!=null){
			adView.removeAllViews();
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-runs initPlayer only when online and no player has been stored, for example after an
		// earlier initialization failure.
		if (online) {
			if (player == null) {
				initPlayer();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Retrieves video and channel statistics and fills the video metrics and channel metrics
	 */
	private class StatsFetchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The request asks only for the statistics part of this single id. Each item in
			// "items" overwrites the three counters, so one result gives its counts and an empty
			// list leaves them null. An exception, such as a missing key in getInt, stops the loop
			// and leaves the remaining counters as they were.
			String videoId = params[0];
			JSONObject json = null;
			try {
				json = AppUtils.fetchJson(Constants.apiUrl + "videos?part=statistics&id=" + videoId + "&key=" + Constants.apiKey);
				if(json != null) {	
					JSONArray results = json.getJSONArray("items");
					for(int i=0; i < results.length(); i++) {
						JSONObject item = results.getJSONObject(i);
						JSONObject stats = item.getJSONObject("statistics");
						viewCount = stats.getInt("viewCount");
						likeCount = stats.getInt("likeCount");
						dislikeCount = stats.getInt("dislikeCount");
					}
				}
			} catch(Exception e) {
				
			}			
			return null;
		}	
		
		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			showStats();
			ChannelFetchTask channelStatsTask = new ChannelFetchTask();
			channelStatsTask.execute();
		}

        /**
		 * Retrieves channel statistics and fills the channel metrics
		 */
		private class ChannelFetchTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				JSONObject json = null;
				try {
					// Requests snippet and statistics for channelId and copies the channel title,
					// medium thumbnail URL and counters into the activity's fields.
					json = AppUtils.fetchJson(Constants.apiUrl + "channels?part=snippet,statistics&id=" + channelId + "&key=" + Constants.apiKey);
					if(json != null) {	
						JSONArray results = json.getJSONArray("items");
						for(int i=0; i < results.length(); i++) {
							JSONObject item = results.getJSONObject(i);
							JSONObject snippet = item.getJSONObject("snippet");
							channelName = snippet.getString("title");
							JSONObject jThumb = snippet.getJSONObject("thumbnails");
							JSONObject media = jThumb.getJSONObject("medium");
							channelThumbUrl = media.getString("url");
							JSONObject stats = item.getJSONObject("statistics");
							videoCount = stats.getInt("videoCount");
							// optInt returns 0 when subscriberCount is absent, whereas the getInt
							// and getLong calls throw and end the loop when their key is missing.
							subscriberCount = stats.optInt("subscriberCount");
							channelViewCount = stats.getLong("viewCount");
							commentCount = stats.getInt("commentCount");
							hiddenSubscribers = stats.getBoolean("hiddenSubscriberCount");
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}			
				return null;
			}	
			
			@Override
			protected void onPostExecute(String str) {
				super.onPostExecute(str);
				// Picasso loads the medium channel thumbnail into channelImage; channelThumbUrl is
				// still null if the request failed.
				Picasso.with(activity.getBaseContext()).load(channelThumbUrl).into(channelImage);
                channelNameView.setText(channelName);
				if (!hiddenSubscribers) {
					subscribersView.setText(subscriberCount.toString());
				}else {
					subscribersView.setText("-");
				}
				videoCountView.setText(videoCount.toString());
				viewsView.setText(channelViewCount.toString());
				commentsView.setText(commentCount.toString());
			}
		}
	}	
	
	/**
	 * Reacts to player state changes: it switches to fullscreen when an overlay blocks playback,
	 * and records the video when it ends.
	 */
	private final class PlayerStateListener implements PlayerStateChangeListener {

		@Override
		public void onLoading() 		
		{}

		@Override
		public void onError(ErrorReason error) {
			// An overlay over the player stops playback; switch to fullscreen
			if (ErrorReason.UNAUTHORIZED_OVERLAY.compareTo(error) == 0
					&& player != null) {
				player.setFullscreen(true);
			}
		}

		@Override
		public void onLoaded(String s) 
		{}

		@Override
		public void onAdStarted() 
		{}

		@Override
		public void onVideoEnded() {
			// When playback finishes, the video's intent data is saved through
			// LastQueriesDatabase.insertCapped, and then the player enters fullscreen.
			SQLiteOpenHelper dbHelper = new LastQueriesDatabase(activity, "LastQueriesC", null, 1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			LastQueriesDatabase.insertCapped(db, title, videoId, date, channelName, thumbnailUrl, channelId);
			player.setFullscreen(true);
		}

		@Override
		public void onVideoStarted() 
		{}		
	}

	/**
	 * Every playback callback is a no-op; the listener is registered only so the player has one.
	 */
	private final class EmptyPlayerListener implements PlaybackEventListener {

		@Override
		public void onPlaying() {

		}

		@Override
		public void onSeekTo(int newPositionMillis) {

		}

		@Override
		public void onBuffering(boolean isBuffering) {

		}

		@Override
		public void onPaused() {

		}

		@Override
		public void onStopped() {
		}
	}

	private final class FullscreenListener implements OnFullscreenListener {

		@Override
		public void onFullscreen(boolean fullscreenActive) {
			// The flag is copied first so onBackPressed sees the new state. Leaving fullscreen
			// pauses the player and entering it resumes play.
			SeeVideoActivity.this.fullscreenActive = fullscreenActive;
			if(player != null) {
				if (!fullscreenActive) {
					player.pause();
				}else {
					player.play();
				}
			}
		}		
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Playback is paused before the state is saved, for example when the screen rotates or the
        // activity goes to the background.
        if(player != null) player.pause();
        super.onSaveInstanceState(outState);
    }
	
}
