/*
 * Stand-in for the mobile ad service's AdRequest (not the real SDK): a request that is never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
