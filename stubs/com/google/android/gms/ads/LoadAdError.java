package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.LoadAdError} (no served package): the
 * stand-in's loads never fail, so nothing makes one.
 */
public class LoadAdError extends AdError {

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
