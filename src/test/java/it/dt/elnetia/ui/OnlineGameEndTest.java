package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

import app.elnetia.state.StateGameManager;

/**
 * Job: the end of an online game. The hand played out through the message node ends on the
 * summary with the rematch offer and its countdown; accepted by both, the countdown leads to the
 * waiting room and a new game dealt from the game's seed; at the end of that one Lucia's app
 * refuses, and the no-rematch popup comes up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineGameEndTest {

    private final AppHost host = new AppHost();
    private final StateGameManager state = StateGameManager.getInstance();

    @After
    public void leave() throws Exception {
        OtherPlayer.leaveOnline(host);
    }

    private static int countdown(Dialog offer) {
        String title = ((TextView) offer.findViewById(R.id.titleCustomDialog)).getText().toString().trim();
        // The countdown is the title's last word. A title not ending in a number throws
        // NumberFormatException.
        return Integer.parseInt(title.substring(title.lastIndexOf(' ') + 1));
    }

    private void untilOffer() throws Exception {
        // This waits at most ten seconds for the rematch offer. The caller asserts on what is in
        // front.
        for (int i = 0; i < 10 && !(host.frontDialog() instanceof RevengeMultiplayerDialog); i++) {
            host.command("wait 1");
        }
    }

    /**
     * find throws IllegalArgumentException while the view is not shown.
     */
    private boolean shown(String id) {
        try {
            host.find(id, false);
            return true;
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }

    @Test
    public void summaryRematchWaitingRoomAndRefusal() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        OtherPlayer lucia = OtherPlayer.matchedAtRandom(host, "gE");
        assertTrue(state.isMultiplayer());

        lucia.playTheHand();
        assertTrue(state.getStateGame().isGameEnded());
        untilOffer();

        // the summary, and over it the rematch offer counting down
        assertTrue(host.front().findViewById(R.id.titleSummaryScore).isShown());
        Dialog offer = host.frontDialog();
        assertTrue(offer instanceof RevengeMultiplayerDialog);
        int first = countdown(offer);
        host.command("wait 2");
        // Two seconds of waiting must lower the number in the title.
        assertTrue(countdown(offer) < first);
        host.command("click firstButtonCustomDialog");
        assertFalse(offer.isShowing());

        // Lucia's app accepts too: when the countdown ends, the waiting room, then the new game
        boolean waitingRoom = false;
        // This allows up to 90 seconds. The waiting room appears only between the end of the
        // countdown and the new board, so it is sampled every round.
        for (int i = 0; i < 90 && (state.getStateGame().isGameEnded() || !shown("boardGameRelativeLayout")); i++) {
            host.command("wait 1");
            waitingRoom |= shown("messageTextViewWaitSyncPlayerFragment");
        }
        assertTrue("the waiting room", waitingRoom);
        assertFalse(state.getStateGame().isGameEnded());
        assertTrue(state.isMultiplayer());
        Random seeds = new Random(1000L);
        // The first value drawn is the first game's deal. The rematch must be dealt from the
        // second value.
        seeds.nextLong();
        assertEquals("the new game is dealt from the next seed of the game's time", "" + seeds.nextLong(),
                state.getStateGame().getStringValue("seed_carte_multiplayer"));
        assertEquals(0, (int) state.getStateGame().getIntValue("progressivo_carta"));

        // the second game ends; this time Lucia's app refuses the rematch and leaves the game
        lucia.playTheHand();
        assertTrue(state.getStateGame().isGameEnded());
        untilOffer();
        assertTrue(host.frontDialog() instanceof RevengeMultiplayerDialog);
        // Removing Lucia's game node is how her refusal reaches this app.
        host.command("db " + lucia.game + " null");
        assertTrue(host.frontDialog() instanceof NoRevengeDialog);
        assertFalse(state.isRematchMultiplayer());
    }
}
