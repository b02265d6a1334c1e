package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.elnetia.state.StateGameManager;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Job: the turns of an online game. This app joins the game Lucia's app opened (room position 1)
 * and leads: the card tapped is written as a message; Lucia's card, read from the message node,
 * is played on the board; the turn timer plays for a player who lets it run out; Lucia going
 * offline brings up the popup, and "Sì" goes on against Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTurnsTest {

    private final AppHost host = new AppHost();
    private final StateGameManager state = StateGameManager.getInstance();

    @After
    public void leave() throws Exception {
        OtherPlayer.leaveOnline(host);
    }

    private int cardsPlayed() {
        return state.getStateGame().getIntValue("progressivo_carta");
    }

    private View tappable(OtherPlayer lucia) {
        // This polls for about 10 seconds: 50 tries, 200 ms apart.
        for (int i = 0; i < 50; i++) {
            View card = lucia.tappableCard();
            if (card != null) return card;
            OtherPlayer.idle(200);
        }
        throw new AssertionError("no card to tap");
    }

    private boolean shown(String face) {
        // This looks for the card's face text for about 4 seconds: 40 tries, 100 ms apart.
        for (int i = 0; i < 40; i++) {
            try {
                host.find(face, true);
                return true;
            } catch (IllegalArgumentException notYet) {
                OtherPlayer.idle(100);
            }
        }
        return false;
    }

    @Test
    public void cardsGoBothWaysTimerPlaysAndOfflineOpponentLeavesTheGameToAndroid() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        OtherPlayer lucia = OtherPlayer.matchedAtRandom(host, "gT");
        assertTrue(state.isMultiplayer());
        assertEquals("Lucia dealt: this player leads", 1, (int) state.getStateGame().getIntValue("giocatore_di_turno"));

        // a card tapped is written for Lucia's app
        BoardGameFragment.PlayingCardView card = (BoardGameFragment.PlayingCardView) tappable(lucia);
        card.performClick();
        host.command("wait 2");
        // The message carries the tapped card's symbol and seed, as read from the view just
        // clicked.
        assertEquals("1*0*Mario*mario88=b*" + card.getSymbol() + ";" + card.getSeed(), OtherPlayer.read(lucia.game + "/message"));

        // Lucia's card comes to the board and closes the trick
        String hers = lucia.playsACard();
        assertTrue("Lucia's card on the board", shown(hers));
        host.command("wait 4");
        assertEquals(2, cardsPlayed());
        // Turn 1 after the trick means this app took it and leads again.
        if (state.getStateGame().getIntValue("giocatore_di_turno") == 1) {
            lucia.says("g*");
        } else {
            // Lucia took it: this app deals, then tells her
            assertTrue(((String) OtherPlayer.read(lucia.game + "/message")).startsWith("1*1*Mario*mario88=g*"));
            lucia.playsACard();
        }
        host.command("wait 2");
        assertEquals(1, (int) state.getStateGame().getIntValue("giocatore_di_turno"));

        // the player lets the turn timer run out: it plays a card, counted as a skipped turn
        int before = cardsPlayed();
        // Eight seconds lets the turn timer run out. Exactly one card is played for the player.
        host.command("wait 8");
        assertEquals(before + 1, cardsPlayed());
        assertTrue(((String) OtherPlayer.read(lucia.game + "/message")).contains("*Mario*mario88=b*"));
        // The timed-out play is counted on participant 1 as one consecutive skip.
        assertEquals(1, GoogleGameManager.getInstance().getParticipant((byte) 1).getConsecutiveSkips());

        // Lucia's app goes offline
        host.command("db " + lucia.game + "/info \"Lucia_luciab_0_elnetia_Mario_mario88_1\"");
        assertTrue(host.frontDialog() instanceof ContinueGameDialog);
        // The game stops being multiplayer as soon as the popup shows, before any answer.
        assertFalse(state.isMultiplayer());
        host.command("click firstButtonCustomDialog");
        host.command("wait 3");
        // Android plays Lucia's cards: the game goes on
        before = cardsPlayed();
        // This allows up to ten seconds. The player's card is tapped when it is this player's
        // turn, until two more cards have been played.
        for (int i = 0; i < 10 && cardsPlayed() < before + 2; i++) {
            if (state.getStateGame().getIntValue("giocatore_di_turno") == 1) {
                View mine = lucia.tappableCard();
                if (mine != null) mine.performClick();
            }
            host.command("wait 1");
        }
        assertTrue("cards played against Android", cardsPlayed() >= before + 2);
        assertNotNull(host.find("nameUserTextView", false));
    }
}
