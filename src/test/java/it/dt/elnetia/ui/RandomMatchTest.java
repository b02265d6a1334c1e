package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;

/**
 * Job: a random match. Play, Online, random opponents: the lobby transaction opens a game and the
 * search dialog lists this player; another player's app joins the game (its info entry, the lobby
 * back to "none") and the game starts on the board, dealt from the seed of the game's time, with
 * the other player on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomMatchTest {

    /**
     * The AppHost drives the app; a fresh one is made for each test.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs even when an assertion fails, so the online state opened here does not reach the next
     * test.
     */
    @After
    public void leave() throws Exception {
        OtherPlayer.leaveOnline(host);
    }

    @Test
    public void secondPlayerJoiningStartsTheGame() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        // The server is emptied first, so the lobby read below holds only the game this test
        // opens.
        OtherPlayer.emptyServer(host);
        OtherPlayer.openOnline(host);
        host.command("click avvCasualiButton");

        assertTrue(host.frontDialog() instanceof MultiplayerDialog);
        host.find("mario88", true);
        // The lobby value is a count and the game id joined by "_elnetia_", e.g. "1_elnetia_abc"
        // splits to ["1", "abc"].
        String[] lobby = ((String) OtherPlayer.read(OtherPlayer.LOBBY)).split("_elnetia_");
        assertEquals("1", lobby[0]);
        String id = lobby[1];
        long time = (Long) OtherPlayer.read(OtherPlayer.GAMES + "/" + id + "/time");

        // Lucia's app finds the game in the lobby and joins it
        host.command("db " + OtherPlayer.LOBBY + " \"none\"");
        // Both players' entries are joined by the same separator as the lobby value.
        host.command("db " + OtherPlayer.GAMES + "/" + id + "/info \"Mario_mario88_1_elnetia_Lucia_luciab_1\"");
        host.command("wait 4");

        assertNull(host.frontDialog());
        StateGameManager game = StateGameManager.getInstance();
        assertTrue(game.isMultiplayer());
        // The seed is the first nextLong of a Random seeded with the game's time, kept as a
        // string.
        assertEquals("" + new Random(time).nextLong(), game.getStateGame().getStringValue("seed_carte_multiplayer"));
        assertEquals("Lucia", ((TextView) host.find("nameOpponentTextView", false)).getText().toString().trim());
        // this player created the game: the dealer, the other player leads
        assertEquals(1, (int) game.getStateGame().getIntValue("giocatore_mazziere"));
        assertEquals(0, (int) game.getStateGame().getIntValue("giocatore_di_turno"));
        // Player 1 is this player, the dealer; each card is found by its symbol followed by its
        // seed as a character.
        for (CardGame card : game.getPlayer((byte) 1).getCards()) {
            host.find(card.getSymbol() + "" + (char) card.getSeed(), true);
        }
    }
}
