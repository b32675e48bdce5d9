// Stand-in for Google Mobile Ads' InterstitialAd (no registry here serves that SDK): loadAd makes it
// loaded at once and show() uses the load up. It shows no ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * No ad unit ID is required here, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
