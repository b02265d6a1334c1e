package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lobby node of random matches ("none" or "count_elnetia_gameId_elnetia_displayName"), as the
 * findMatchOnline transaction moves it when this player searches: from "none" to a new game of
 * one, up by one when joining a waiting game, back to "none" when the game is full, and back from
 * one to "none" (the game removed) when the only player leaves; anything else is left untouched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class LobbyCountTest {

    /**
     * Each test gets its own room, but manager and the database behind lobby and games are
     * process-wide, so leave() must reset them.
     */
    private final OnlineRoom room = new OnlineRoom();
    private final GoogleGameManager manager = room.manager;
    private final DatabaseReference lobby = room.lobby;
    private final DatabaseReference games = room.games;

    private static Object read(DatabaseReference reference) {
        return OnlineRoom.read(reference);
    }

    /** Another player's game waiting in the lobby with its info entries. */
    private void waitingGame(String id, String info, String lobbyValue) throws Exception {
        games.child(id).setValue(new JSONObject("{\"time\":1000,\"typeMatch\":\"Con 4 giocatori\",\"readyToPlay\":0,"
                + "\"message\":\"none\",\"info\":\"" + info + "\"}"));
        lobby.setValue(lobbyValue);
        OnlineRoom.idle();
    }

    private void search() {
        manager.startSession(true, "");
        OnlineRoom.idle();
    }

    @After
    public void leave() {
        // Back to two-player mode, the mode the other tests expect from a fresh start.
        manager.setPlayerCountMode(0);
        room.close();
    }

    @Test
    public void lobbyCountGoesFromNoneToAGameAndBack() throws Exception {
        room.start();
        // Games and lobby are cleared first so that no game of an earlier test can be joined.
        games.removeValue();
        lobby.setValue("none");
        OnlineRoom.idle();

        // Nobody waits: this player opens a game of one and the lobby names it.
        manager.setPlayerCountMode(0);
        search();
        // A lobby value splits into count, game id and display name.
        String[] entry = ((String) read(lobby)).split("_elnetia_");
        assertEquals(3, entry.length);
        assertEquals("1", entry[0]);
        assertEquals("mario88", entry[2]);
        // The game id is chosen by the app; it is read from the lobby, not assumed.
        String id = entry[1];
        // An info entry is name_displayName_1; entries are joined with "_elnetia_".
        assertEquals("Mario_mario88_1", read(games.child(id).child("info")));
        assertTrue(read(games.child(id).child("time")) instanceof Long);
        assertEquals("none", read(games.child(id).child("message")));
        assertEquals("Con 2 giocatori", read(games.child(id).child("typeMatch")));

        // The only player leaves (the dialog's Annulla): the count drops to 0, the game goes.
        manager.clearInvitesAndLeave(false);
        OnlineRoom.idle();
        assertEquals("none", read(lobby));
        assertNull(read(games.child(id)));

        // Four players: joining a game of two makes it three, under this player's name ...
        manager.setPlayerCountMode(1);
        // The lobby count (2) matches the two entries in info, as a waiting game keeps them.
        waitingGame("gF", "Anna_anna77_1_elnetia_Lucia_luciab_1", "2_elnetia_gF_elnetia_luciab");
        search();
        // The count goes from 2 to 3, and the lobby now names the player who joined last.
        assertEquals("3_elnetia_gF_elnetia_mario88", read(lobby));
        assertEquals("Anna_anna77_1_elnetia_Lucia_luciab_1_elnetia_Mario_mario88_1", read(games.child("gF").child("info")));

        // ... and the fourth player fills it: the lobby is free again.
        waitingGame("gG", "Anna_anna77_1_elnetia_Lucia_luciab_1_elnetia_Bea_bea5_1", "3_elnetia_gG_elnetia_bea5");
        // 3 + 1 = 4 fills a four-player game, so the lobby goes back to "none".
        search();
        assertEquals("none", read(lobby));

        // A value not in the lobby format is left as it is (the search is tried again later).
        lobby.setValue("maintenance");
        search();
        assertEquals("maintenance", read(lobby));
        // The search made no change to the last game's info.
        assertFalse(((String) read(games.child("gG").child("info"))).contains("maintenance"));

        // Two players: joining the one waiting fills the game at once.
        manager.setPlayerCountMode(0);
        // In two-player mode, 1 + 1 fills the game at once.
        waitingGame("gJ", "Lucia_luciab_1", "1_elnetia_gJ_elnetia_luciab");
        search();
        assertEquals("none", read(lobby));
        assertEquals("Lucia_luciab_1_elnetia_Mario_mario88_1", read(games.child("gJ").child("info")));
        // Only the lobby is freed: the full game stays for its players.
        assertNotNull(read(games.child("gJ")));
    }

    @Test
    public void leavingTheLobbyKeepsAPlayerWhoseNameHoldsMine() throws Exception {
        room.start();
        manager.setPlayerCountMode(1);
        // "mario88x" contains "mario88": leaving must remove only this player's whole entry.
        waitingGame("gK", "Anna_anna77_1_elnetia_Bob_mario88x_1", "2_elnetia_gK_elnetia_mario88x");
        search();
        assertEquals("Anna_anna77_1_elnetia_Bob_mario88x_1_elnetia_Mario_mario88_1", read(games.child("gK").child("info")));

        manager.clearInvitesAndLeave(false);
        OnlineRoom.idle();
        // Only this player's entry is gone; Bob's entry stays whole.
        assertEquals("Anna_anna77_1_elnetia_Bob_mario88x_1", read(games.child("gK").child("info")));
    }
}
