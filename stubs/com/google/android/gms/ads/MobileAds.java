package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.MobileAds} (no served package): only the
 * members the app calls. No ad network is contacted.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Completes at once: the listener is called on the main thread.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
