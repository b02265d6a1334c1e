package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's
 * {@code com.google.android.gms.ads.initialization.OnInitializationCompleteListener} (no served
 * package).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
