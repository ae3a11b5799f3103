/*
 * Stand-in for the mobile ad service's MobileAds (not the real SDK): there is no ad service here,
 * so initializing it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Ignores both arguments, unlike the SDK, which sets up the ad service.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
