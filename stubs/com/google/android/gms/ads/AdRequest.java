package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.AdRequest} (no served package): a request
 * holding the network extras set on its {@link Builder}. The last request given to
 * {@code InterstitialAd.load} can be read back with {@code InterstitialAd.getLastLoadRequest()}.
 */
public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * The extras added for that adapter class, or null when none were added (for example
     * {@code getNetworkExtrasBundle(AdMobAdapter.class).getString("npa")}).
     */
    public <T extends MediationExtrasReceiver> Bundle getNetworkExtrasBundle(Class<T> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
