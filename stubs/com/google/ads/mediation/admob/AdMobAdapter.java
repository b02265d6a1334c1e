package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Stand-in for AdMob's {@code com.google.ads.mediation.admob.AdMobAdapter} (no served package):
 * only used as the key of the network extras of an AdRequest (for example "npa").
 */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
