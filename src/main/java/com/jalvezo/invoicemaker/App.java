/*
 * Creates the app-wide interstitial ad as soon as the process starts and asks it to load right
 * away, so it can be ready before any screen wants to show it.
 */
package com.jalvezo.invoicemaker;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class App extends Application {

    // Loaded once for the whole app; MainActivity shows it when a viewer or share target returns.
    public static InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
