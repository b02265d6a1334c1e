package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.interstitial.InterstitialAd} (no served
 * package): only the members the app calls, plus two static accessors for tests and hosts. It
 * shows no real ad: loading always succeeds with an ad for the unit id asked, and showing it
 * reports the ad as shown and then dismissed. Callbacks run on the main thread.
 */
public class InterstitialAd {

    private static AdRequest lastLoadRequest;
    private static int loadCount;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Records the request (see {@link #getLastLoadRequest()}), then hands a new ad to
     * onAdLoaded on the main thread.
     */
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        synchronized (InterstitialAd.class) {
            lastLoadRequest = adRequest;
            loadCount++;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Calls onAdShowedFullScreenContent and then onAdDismissedFullScreenContent on the main
     * thread, each as its own message, after show returns.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        // With no callback set, this stub shows nothing and returns; the real ad still shows
        // without one.
        if (callback == null)
            return;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdShowedFullScreenContent();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }

    /**
     * For tests and hosts (not in the real library): the AdRequest of the last load, or null
     * before any; read its extras with
     * {@code getNetworkExtrasBundle(AdMobAdapter.class)} (null when none were added).
     */
    public static synchronized AdRequest getLastLoadRequest() {
        return lastLoadRequest;
    }

    /**
     * For tests and hosts (not in the real library): how many loads were asked since the process
     * started.
     */
    public static synchronized int getLoadCount() {
        return loadCount;
    }
}
