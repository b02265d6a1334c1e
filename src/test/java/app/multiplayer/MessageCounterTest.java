package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.elnetia.state.GameStateEncoder;

/**
 * The message node of an online game, both ways. What this app writes: a header with its room
 * position, a counter up by one for each message, its name and display name, then "=" and the
 * codes (GameStateEncoder). What it reads from the other app: a message is taken only from an
 * online opponent and only when its counter is the next one; a repeat is dropped, a counter that
 * skips one means messages were lost and this player leaves the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class MessageCounterTest {

    private final OnlineRoom room = new OnlineRoom();

    @After
    public void leave() {
        room.close();
    }

    private void fromLucia(DatabaseReference message, String value) {
        message.setValue(value);
        OnlineRoom.idle();
    }

    @Test
    public void headerCounterAndNameBothWays() throws Exception {
        room.start();
        room.joinLuciasGame("gM", 1000L);
        // Both apps write the same node, so each read can see either app's last message.
        DatabaseReference message = room.games.child("gM").child("message");

        // This app's messages: room position 1 (it joined second), counters 0, 1, ...
        room.manager.sendMessagePlayer(GameStateEncoder.getInstance().encodeState(new String[]{"h"}, null));
        OnlineRoom.idle();
        // Room position 1, counter 0, name, display name, then "=" and the codes.
        assertEquals("1*0*Mario*mario88=h*Mario", OnlineRoom.read(message));
        room.manager.sendMessagePlayer(GameStateEncoder.getInstance().encodeState(new String[]{"h", "e"}, null));
        OnlineRoom.idle();
        // The counter goes up to 1 on the second message.
        assertEquals("1*1*Mario*mario88=h*Mario+e*", OnlineRoom.read(message));

        // Lucia's first message (her counter 0) is read: her name is the opponent's name.
        fromLucia(message, "0*0*Lucia*luciab=h*Lucietta");
        assertEquals("Lucietta", room.manager.getDefaultName());
        // a sender that is not in the room, or a counter already seen, changes nothing
        fromLucia(message, "3*1*Bea*bea5=h*Bea");
        fromLucia(message, "0*0*Lucia*luciab=h*Lu");
        assertEquals("Lucietta", room.manager.getDefaultName());
        // her next counter is read
        fromLucia(message, "0*1*Lucia*luciab=h*Lulu");
        assertEquals("Lulu", room.manager.getDefaultName());
        assertTrue(room.game.isMultiplayer());

        // Counter 3 after 1: one message is lost, this player leaves the online game, which
        // ends for Lucia too (the game node goes).
        fromLucia(message, "0*3*Lucia*luciab=h*Lia");
        // Leaving the game takes timed steps on the looper, so plain idle() is not enough.
        OnlineRoom.idleFor(500);
        assertFalse(room.game.isMultiplayer());
        assertNull(OnlineRoom.read(room.games.child("gM")));
    }
}
