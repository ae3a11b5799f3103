/*
 * Plays one YouTube video fullscreen, taking its id and metadata from the starting intent. The
 * player is created lazily: playVideo asks the player view to initialize, and the success callback
 * attaches the three listeners, stores the player and loads the video. Leaving fullscreen,
 * pressing back, or destroying the activity each release the player and set it to null, so a later
 * path skips the release. When a video ends, its metadata is written to the last-watched database
 * that LastWatchedFragment reads.
 */
package com.software.dsp.videosPUBG;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.search.Constants;

public class WatchVideoActivity extends YouTubeBaseActivity {
    /**
     * Keeps this activity for the inner listeners, which need it for the error dialog and the
     * database helper.
     */
    private YouTubeBaseActivity activity;
    private YouTubePlayer player;
    private PlayerEventListener playerEventListener;
    private YouTubePlayerView playerView;
    private VideoPlaybackListener playbackEventListener;
    private FullscreenListener fullscreenListener;
    private YouTubePlayer.OnInitializedListener initializedListener;
    /**
     * These fields are kept only so onVideoEnded can record the video; any missing extra leaves
     * its field null.
     */
    private String videoId;
    private String channel;
    private String title;
    private String date;
    private String imageUrl;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        activity = this;
        //Get the video data passed in the intent
        Intent intent = getIntent();
        videoId = intent.getStringExtra("idVideo");
        channel = intent.getStringExtra("channel");
        title = intent.getStringExtra("title");
        date = intent.getStringExtra("date");
        imageUrl = intent.getStringExtra("urlImage");
        channelId = intent.getStringExtra("idChannel");
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view_videos);
        // The listeners are built before playVideo, because the initialization callback attaches
        // these exact instances.
        playerEventListener = new PlayerEventListener();
        playbackEventListener = new VideoPlaybackListener();
        fullscreenListener = new FullscreenListener();
        //Play video
        playVideo(videoId);
    }

    /**
     * Reuses the player if one exists. Otherwise it starts initialization, again after a failure. A
     * second call made while initialization is still pending does nothing, and the first videoId,
     * captured by the listener, is the one played.
     */
    public void playVideo(final String videoId) {
        if (player != null) {
            // An existing player is reused: it loads the new id and goes back to fullscreen.
            player.loadVideo(videoId);
            player.setFullscreen(true);
        } else {
            if (initializedListener == null) {
                initializedListener = new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
                        //Player setups
                        youTubePlayer.setPlayerStateChangeListener(playerEventListener);
                        youTubePlayer.setPlaybackEventListener(playbackEventListener);
                        youTubePlayer.setOnFullscreenListener(fullscreenListener);
                        // The player is stored before loading, so later playVideo calls take the
                        // reuse branch above.
                        player = youTubePlayer;
                        //Player starts to play video
                        player.loadVideo(videoId);
                        player.setFullscreen(true);
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                        // Clearing the listener lets the next playVideo call start initialization
                        // again.
                        initializedListener = null;
                        // Shows the library's error dialog for the failure, with request code 0.
                        result.getErrorDialog(activity, 0).show();
                    }
                };
                //YouTube player view initialization
                playerView.initialize(Constants.apiKey, initializedListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each of the three exit paths releases the player and then sets it to null, so a second
        // path skips the release.
        if (player != null) {
            player.release();
        }
        player = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Releases and then calls finish() directly; super.onBackPressed is not called.
        if (player != null) {
            player.release();
        }
        player = null;
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Playback is paused before state is saved; the player itself is kept.
        if (player != null) {
            player.pause();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reacts only to errors and to the end of a video; the other callbacks are empty.
     */
    private final class PlayerEventListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String loadedVideoId) {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            // compareTo returning 0 means the reason is exactly UNAUTHORIZED_OVERLAY; only then is
            // fullscreen requested again.
            if (YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY.compareTo(reason) == 0 && player != null) {
                player.setFullscreen(true);
            }
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoEnded() {
            //Add the video to the last watched database
            LastQueriesDatabase last = new LastQueriesDatabase(activity, "LastQueriesC", null, 1);
            // Uses the same "LastQueriesC" name and version 1 that LastWatchedFragment reads, so
            // finished videos appear in that list.
            LastQueriesDatabase.insertCapped(last.getWritableDatabase(), title, videoId, date, channel, imageUrl, channelId);
        }

        @Override
        public void onVideoStarted() {

        }
    }

    /**
     * All five callbacks are empty; the listener is attached but takes no action.
     */
    private final class VideoPlaybackListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {

        }

        @Override
        public void onSeekTo(int position) {

        }

        @Override
        public void onBuffering(boolean buffering) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }
    }

    /**
     * The fullscreen state decides whether playback continues or the activity closes.
     */
    private final class FullscreenListener implements YouTubePlayer.OnFullscreenListener {

        //When user leaves fullscreen mode we release the player and close
        //the activity
        @Override
        public void onFullscreen(boolean fullscreen) {
            // Entering fullscreen with no player does nothing.
            if (player != null && fullscreen) {
                player.play();
            } else if (!fullscreen) { //if is not in fullscreen mode we close it
                if (player != null) {
                    player.release();
                }
                // Set to null even if the player was already null, before finish() closes the
                // activity.
                player = null;
                finish();
            }
        }
    }
}
