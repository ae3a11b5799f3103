/*
 * Stand-in for the YouTube Android player's initialization result (not the real library).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /**
     * The library defines many more results, such as SUCCESS; this stub has only this one.
     */
    DEVELOPER_KEY_INVALID;

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The video player could not start: " + name())
                .create();
    }
}
