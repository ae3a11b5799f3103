/*
 * Stand-in for the mobile ad service's full-screen ad (not the real SDK): it counts as loaded once
 * a request was loaded, and showing it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoaded() {
        // Counts as loaded as soon as any request was passed to loadAd, while the SDK reports
        // loaded only once an ad has arrived.
        return request != null;
    }

    public void show() {
    }
}
