/*
 * Stand-in for the mobile ad service's banner view (not the real SDK): an empty FrameLayout that
 * keeps the request it was given and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only keeps the request; unlike the SDK, nothing is fetched and no ad ever appears.
        this.request = request;
    }

    public void destroy() {
        request = null;
    }
}
