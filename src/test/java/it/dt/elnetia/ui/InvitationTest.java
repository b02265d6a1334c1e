package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.elnetia.state.StateGameManager;

/**
 * Job: an invitation received while the app is in front. Declined in its dialog, the game Lucia's
 * app created for it goes (which is how her app hears it); accepted, this app joins the game node
 * and the game starts against her.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationTest {

    private final AppHost host = new AppHost();

    @After
    public void leave() throws Exception {
        OtherPlayer.leaveOnline(host);
    }

    /** Lucia's app created a game for her friend and sent the invitation. */
    private Dialog invited(String id) throws Exception {
        // The game node must exist before the push. The push names it only by idGame, and the
        // dialog acts on that node.
        host.command("db " + OtherPlayer.GAMES + "/" + id + " {\"time\":2000,\"typeMatch\":\"Con 2 giocatori\",\"readyToPlay\":0,"
                + "\"message\":\"none\",\"info\":\"Lucia_luciab_1\",\"invitedPlayers\":2}");
        host.command("push idGame=" + id + " namePlayer=Lucia displayNamePlayer=luciab variantGame=0"
                + " minVersioneAppConsentitaPerGiocareInMultiplayer=-1");
        Dialog dialog = host.frontDialog();
        assertTrue(dialog instanceof InvitationReceivedGameDialog);
        assertEquals(id, ((InvitationReceivedGameDialog) dialog).getGameId());
        return dialog;
    }

    @Test
    public void invitationDeclinedThenAccepted() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        OtherPlayer.emptyServer(host);
        // signed in, as the invitation needs
        OtherPlayer.openOnline(host);
        host.command("back");

        Dialog first = invited("gNo");
        host.command("click secondButtonCustomDialog");
        assertFalse(first.isShowing());
        // Declining removes the whole game node, so reading it returns null.
        assertNull(OtherPlayer.read(OtherPlayer.GAMES + "/gNo"));

        invited("gYes");
        host.command("click firstButtonCustomDialog");
        // Accepting appends this player's entry to Lucia's: "Lucia_luciab_1" plus
        // "_elnetia_Mario_mario88_1".
        assertEquals("Lucia_luciab_1_elnetia_Mario_mario88_1", OtherPlayer.read(OtherPlayer.GAMES + "/gYes/info"));
        // Four seconds lets both sides see the joined game and the deal start.
        host.command("wait 4");
        StateGameManager game = StateGameManager.getInstance();
        assertTrue(game.isMultiplayer());
        assertFalse(game.getStateGame().isGameEnded());
        assertEquals("Lucia", ((TextView) host.find("nameOpponentTextView", false)).getText().toString().trim());
        assertEquals(1, (int) game.getStateGame().getIntValue("giocatore_di_turno"));
    }
}
