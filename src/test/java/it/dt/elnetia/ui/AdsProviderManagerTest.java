package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 12: AdsProviderManager asks for an interstitial every second deal, only once the consent
 * dialog has saved an ads choice, non-personalised ("npa"=1) unless the user accepted personalised
 * ads; a deal is counted once however often it asks, and the ad loaded for it is shown at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsProviderManagerTest {

    private final AdsProviderManager ads = AdsProviderManager.getInstance();
    private int loads;

    /** The ads choice as GdprEuropeDialog stores it: null when the dialog was never completed. */
    private static void consent(Boolean personalised) {
        // GdprEuropeDialog's file and key; a missing key means no choice was saved.
        SharedPreferences local = RuntimeEnvironment.getApplication()
                .getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        if (personalised == null) local.edit().remove("adsPersonalizedSettingFlag").commit();
        else local.edit().putBoolean("adsPersonalizedSettingFlag", personalised).commit();
    }

    /** A deal as MainActivity plays it: loadAds on several cards, showAds at its end. */
    private boolean deal(String seed) {
        int before = InterstitialAd.getLoadCount();
        // The same deal asks twice: the second call must not count a new deal.
        ads.loadAds(seed);
        ads.loadAds(seed);
        ShadowLooper.idleMainLooper();
        int shown = shown();
        ads.showAds(seed);
        ShadowLooper.idleMainLooper();
        // Loaded means at least one load request was made during this deal.
        boolean loaded = InterstitialAd.getLoadCount() != before;
        // An ad is shown at the deal's end exactly when one was loaded for it.
        assertEquals("shown as loaded, " + seed, loaded ? 1 : 0, shown() - shown);
        return loaded;
    }

    /** The ads shown so far, by the line the app logs when the ad tells it so. */
    private static int shown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Elnetia")) {
            if (item.msg.equals("The ad was shown.")) shown++;
        }
        return shown;
    }

    private static String npa() {
        Bundle extras = InterstitialAd.getLastLoadRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // No AdMob extras means no "npa" entry, the personalised request.
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void everySecondDealNonPersonalisedUnlessAccepted() {
        // the process-wide manager may hold a deal of another test: it is closed, and the count
        // set as a new online game sets it (the next deal gets an ad)
        ads.showAds("");
        ShadowLooper.idleMainLooper();
        ads.resetDealCount();

        consent(null);
        // Loads are counted from here, since the count is process-wide.
        loads = InterstitialAd.getLoadCount();
        ads.loadAds("deal1");
        ShadowLooper.idleMainLooper();
        assertEquals("no consent, no ad", loads, InterstitialAd.getLoadCount());

        consent(false);
        // After the reset the first deal gets an ad, then every second one: 1, 3, 5.
        assertEquals(true, deal("deal1"));
        assertEquals("1", npa());
        assertEquals(false, deal("deal2"));
        consent(true);
        assertEquals(true, deal("deal3"));
        assertNull(npa());
        assertEquals(false, deal("deal4"));
        assertEquals(true, deal("deal5"));
        assertNull(npa());
    }
}
