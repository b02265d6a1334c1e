package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The limit on turns played by the timer in a row (checkConsecutiveSkippedTurns): each card the
 * timer plays for this player counts one, a card the player chooses starts the count again, and
 * the fifteenth in a row takes the player out of the online game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class SkippedTurnsTest {

    private final OnlineRoom room = new OnlineRoom();

    @After
    public void leave() {
        room.close();
    }

    private void skipped(int turns) {
        for (int i = 0; i < turns; i++) {
            // true counts a card played by the timer; false, below, counts a card the player
            // chose.
            room.manager.checkConsecutiveSkippedTurns(true);
        }
        OnlineRoom.idle();
    }

    @Test
    public void fifteenTurnsInARowPlayedByTheTimerEndTheOnlineGame() throws Exception {
        room.start();
        room.joinLuciasGame("gS", 1000L);
        GoogleGameManager.Participant me = room.manager.getParticipant((byte) 1);

        // 14 is one short of the limit.
        skipped(14);
        assertEquals(14, me.getConsecutiveSkips());
        // a card chosen by the player
        room.manager.checkConsecutiveSkippedTurns(false);
        assertEquals(0, me.getConsecutiveSkips());
        skipped(14);
        assertTrue(room.game.isMultiplayer());

        // The fifteenth in a row ends the game.
        skipped(1);
        // Leaving runs on timers, so the looper needs time to pass.
        OnlineRoom.idleFor(500);
        assertFalse(room.game.isMultiplayer());
        assertNull("the game is over for Lucia too", OnlineRoom.read(room.games.child("gS")));
    }
}
