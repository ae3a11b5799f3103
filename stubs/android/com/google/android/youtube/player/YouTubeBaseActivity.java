/*
 * Stand-in for the YouTube Android player's base activity (not the real library): a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
