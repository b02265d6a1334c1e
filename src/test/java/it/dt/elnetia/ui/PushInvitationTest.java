package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import androidx.test.platform.app.InstrumentationRegistry;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 11: a friend's invitation pushed to MultiplayerFirebaseCloudMessagingService, with the app
 * in front (the invitation dialog), in the background (the notification, whose "No" runs
 * AnnullaNotificationBroadcastReceiver and whose "Si" opens the app on the invitation), withdrawn by
 * the inviter, declined by the invited friend of one's own game, and with the invitation
 * notifications off in the settings. A declined invitation's game is removed from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushInvitationTest {

    private final AppHost host = new AppHost();

    private void invite(String idGame) throws Exception {
        // The game must exist first, so its removal on a decline shows as a null read.
        host.command("db briscola0Games/" + idGame + " {\"invitedPlayers\":1}");
        // namePlayer and displayNamePlayer make up the invitation text, "Lucia alias luciab ...".
        host.command("push idGame=" + idGame + " displayNamePlayer=luciab namePlayer=Lucia variantGame=0"
                + " minVersioneAppConsentitaPerGiocareInMultiplayer=1");
    }

    private static StatusBarNotification[] notifications() {
        return ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** The home key, and back to the app: the activity's lifecycle as the phone runs it. */
    private void home(boolean leave) {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        Activity main = host.front();
        if (leave) {
            // The same order the phone uses going to the background, and back again in the other
            // branch: restart, start, resume.
            phone.callActivityOnUserLeaving(main);
            phone.callActivityOnPause(main);
            phone.callActivityOnStop(main);
        } else {
            phone.callActivityOnRestart(main);
            phone.callActivityOnStart(main);
            phone.callActivityOnResume(main);
        }
        host.settle();
    }

    /**
     * The row toggles the setting: the first call turns invitation notifications off, the second
     * turns them on again.
     */
    private void notificationsSetting() throws Exception {
        host.command("click opzioniButton");
        host.command("click \"Notifiche degli inviti\"");
        host.command("back");
    }

    @Test
    public void invitationInFrontInBackgroundWithdrawnDeclinedAndOff() throws Exception {
        host.start();
        StartConsentTest.consentAndSignIn(host);

        // in front: the broadcast to MainActivity opens the invitation dialog, no notification
        invite("pushFront");
        Dialog dialog = host.frontDialog();
        assertTrue(dialog instanceof InvitationReceivedGameDialog);
        assertEquals("pushFront", ((InvitationReceivedGameDialog) dialog).getGameId());
        assertEquals(0, notifications().length);
        // the inviter withdraws it: the invitation is declined and its dialog closes
        host.command("push idGame=pushFront declineInvitePlayerToPlay=luciab");
        assertFalse(dialog.isShowing());
        assertNull(OtherPlayer.read("briscola0Games/pushFront"));

        // notifications of invitations off: the invitation is declined, nothing shows
        notificationsSetting();
        invite("pushOff");
        assertNull(host.frontDialog());
        assertEquals(0, notifications().length);
        assertNull(OtherPlayer.read("briscola0Games/pushOff"));
        notificationsSetting();

        // one's own game: the invited friend's decline shows the declined popup, the game is gone
        host.command("db briscolaA2MMatchMaker \"none\"");
        host.command("click giocaDaSoloButton");
        host.command("click multiPlayerButton");
        host.command("click avvCasualiButton");
        // The lobby value is "1_elnetia_<game>_elnetia_<user>", so field [1] is the game's id.
        String ownGame = String.valueOf(OtherPlayer.read("briscolaA2MMatchMaker")).split("_elnetia_")[1];
        host.command("push idGame=" + ownGame + " declineInvitePlayerToPlay=luciab");
        assertTrue(host.frontDialog() instanceof ErrorDialog);
        assertNull(OtherPlayer.read("briscola0Games/" + ownGame));
        host.command("click firstButtonCustomDialog");

        // in the background: a notification with "Si" and "No"; "No" declines the invitation
        home(true);
        invite("pushNo");
        assertEquals(1, notifications().length);
        Notification shown = notifications()[0].getNotification();
        assertEquals("Lucia alias luciab ti ha invitato a giocare, accetti la sfida?",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Si", String.valueOf(shown.actions[0].title));
        assertEquals("No", String.valueOf(shown.actions[1].title));
        host.command("click \"No\"");
        assertEquals(0, notifications().length);
        assertNull(OtherPlayer.read("briscola0Games/pushNo"));

        // a newer invitation replaces a pending one, which is declined; the inviter's withdrawal
        // of the newer one removes its notification through the receiver
        invite("pushOld");
        invite("pushNew");
        assertEquals(1, notifications().length);
        // Only the newer notification stays; the pending game is removed, as declined.
        assertNull(OtherPlayer.read("briscola0Games/pushOld"));
        host.command("push idGame=pushNew declineInvitePlayerToPlay=luciab");
        assertEquals(0, notifications().length);
        assertNull(OtherPlayer.read("briscola0Games/pushNew"));

        // "Si" opens the app on the invitation: it joins that game
        invite("pushYes");
        host.command("click \"Si\"");
        // "Si" starts the app on the invitation; bringing the activity back to the front lets it
        // show and join that game.
        home(false);
        assertEquals(0, notifications().length);
        assertTrue(host.frontDialog() instanceof MultiplayerDialog);
    }
}
