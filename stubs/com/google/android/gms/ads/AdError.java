package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's {@code com.google.android.gms.ads.AdError} (no served package): only the
 * members the app calls.
 */
public class AdError {

    private final String message;

    public AdError(int code, String message, String domain) {
        // Code and domain are ignored here; the real AdError returns them.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
