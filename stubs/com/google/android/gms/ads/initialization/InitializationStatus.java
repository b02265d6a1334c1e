package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.initialization.InitializationStatus}
 * (no served package): the app reads none of its members.
 */
public interface InitializationStatus {
}
