package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback}
 * (no served package): the two callbacks the app overrides (inherited from AdLoadCallback in the
 * real library).
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
