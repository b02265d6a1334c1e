package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;

/**
 * Issue 12, from the start command: with personalised ads refused on the consent dialog, a hand
 * against the phone played to its end asks for a non-personalised ad ("npa"=1) while it is played,
 * shows it at its end, and then opens the summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandAdTest {

    private final AppHost host = new AppHost();

    /**
     * The summary's button is the sign that the hand is over. find throws IllegalArgumentException
     * while that button is not on screen, so the exception means the hand goes on.
     */
    private boolean summary() {
        try {
            return host.find("newGameSummaryCustomButton", false) != null;
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }

    /**
     * Counts the ads shown from the "Elnetia" log lines that ShadowLog has kept. Another ad shown
     * anywhere in the test raises the count.
     */
    private static int shown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Elnetia")) {
            if (item.msg.equals("The ad was shown.")) shown++;
        }
        return shown;
    }

    @Test
    public void handLoadsANonPersonalisedAdAndShowsItBeforeTheSummary() throws Exception {
        host.start();
        host.command("click noRadioButtonGDPR");
        host.command("click limiteDiEtaCheckBoxGDPR");
        host.command("click letturaPrivacyETerminiCheckBoxGDPR");
        host.command("click continuaButtonGDPRCustomDialog");
        host.command("click secondButtonPushNotificationDialog");
        // The manager lives for the process: a deal another test left open is closed, and the count
        // is set as a new online game sets it, so that this hand is one that gets an ad.
        AdsProviderManager.getInstance().showAds("");
        AdsProviderManager.getInstance().resetDealCount();
        host.settle();
        // The baseline is read after settle, so loads made during start-up are not counted against
        // the hand.
        int loads = InterstitialAd.getLoadCount();

        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        boolean loadedDuringHand = false;
        // The 200-round guard stops a hand that never reaches its summary. With half a second a
        // round, that is at most 100 seconds.
        for (int guard = 0; guard < 200 && !summary(); guard++) {
            for (CardGame card : StateGameManager.getInstance().getPlayer((byte) 1).getCards()) {
                if (card == null) continue;
                try {
                    host.command("click \"" + card.getSymbol() + (char) card.getSeed() + "\"");
                } catch (IllegalArgumentException notShown) {
                    // dealt but not on the board yet
                }
                // Only one tap is made each round: the first card dealt, even when it is not yet
                // on the board.
                break;
            }
            host.command("wait 0.5");
            // A load counts only while the summary is not yet shown. This proves the ad was
            // requested during the hand and not after it.
            loadedDuringHand |= !summary() && InterstitialAd.getLoadCount() == loads + 1;
        }

        assertTrue(summary());
        assertTrue(loadedDuringHand);
        // Exactly one more load: the hand asked for its ad once.
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
        assertEquals("1", InterstitialAd.getLastLoadRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(1, shown());
    }
}
