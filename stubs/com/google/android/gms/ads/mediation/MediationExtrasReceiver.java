package com.google.android.gms.ads.mediation;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.mediation.MediationExtrasReceiver}
 * (no served package): the type of the adapter classes that key the network extras of an
 * AdRequest.
 */
public interface MediationExtrasReceiver {
}
