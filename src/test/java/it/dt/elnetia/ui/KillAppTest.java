/*
 * Signs in, checks that the start launched KillAppListenerService, then joins random online
 * matchmaking so that a game node and a matchmaker entry exist. The "swipe" host command removes
 * the task, and both the game node and the matchmaker value must be cleared.
 */
package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.dt.elnetia.service.KillAppListenerService;

/**
 * Issue 11: the app swiped away from the recent tasks while it waits at its online table:
 * KillAppListenerService, which MainActivity starts, leaves that game, which is removed from the
 * database with the lobby's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KillAppTest {

    private final AppHost host = new AppHost();

    @Test
    public void taskRemovedAtTheOnlineTableLeavesTheGame() throws Exception {
        host.start();
        StartConsentTest.consentAndSignIn(host);
        // peek leaves the service intent queued rather than consuming it.
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(KillAppListenerService.class.getName(), started.getComponent().getClassName());

        // Starts from the same "none" value the end of the test expects back.
        host.command("db briscolaA2MMatchMaker \"none\"");
        host.command("click giocaDaSoloButton");
        host.command("click multiPlayerButton");
        host.command("click avvCasualiButton");
        // The matchmaker value carries the game id after "_elnetia_"; index 1 is the text between
        // the first and second separators.
        String game = String.valueOf(OtherPlayer.read("briscolaA2MMatchMaker")).split("_elnetia_")[1];
        assertNotNull(OtherPlayer.read("briscola0Games/" + game));

        host.command("swipe");
        assertNull(OtherPlayer.read("briscola0Games/" + game));
        assertEquals("none", OtherPlayer.read("briscolaA2MMatchMaker"));
    }
}
