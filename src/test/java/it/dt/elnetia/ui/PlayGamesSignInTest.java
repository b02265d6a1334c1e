package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.multiplayer.GoogleGameManager;

/**
 * Job: signing in to Play Games and out again, as the start command drives it. The sign-in screen
 * is answered with the host's "result" (the stand-in account of stub-account.properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class PlayGamesSignInTest {

    private static final String SIGN_IN_SCREEN = "STAND_IN_SIGN_IN";

    private final AppHost host = new AppHost();

    private static int count(String text, String what) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts.
        // "aXbX" split on "X" gives ["a", "b", ""], which is 2. The text is a regex, and
        // SIGN_IN_SCREEN holds no metacharacters.
        return text.split(what, -1).length - 1;
    }

    private static GoogleGameManager manager() {
        return GoogleGameManager.getInstance();
    }

    @Test
    public void signsInOnConsentSilentlyOnRestartFromProfileAndSignsOut() throws Exception {
        host.start();
        manager().resetPendingAction();

        // consent: one sign-in screen, then the account, the Firebase user and the player's names
        host.command("click siRadioButtonGDPR");
        host.command("click limiteDiEtaCheckBoxGDPR");
        host.command("click letturaPrivacyETerminiCheckBoxGDPR");
        assertEquals(1, count(host.commandOutput("click continuaButtonGDPRCustomDialog"), SIGN_IN_SCREEN));
        assertFalse(manager().hasSignedInAccount());
        host.commandOutput("result");
        assertTrue(manager().hasSignedInAccount());
        assertTrue(manager().hasUser());
        assertEquals("g07310214963518725190", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("mario88", manager().getDisplayNameUserPlayer());
        assertEquals("Mario", manager().getNameUserPlayer());
        host.command("click secondButtonPushNotificationDialog");

        // a later start signs in silently: a new sign-in, no sign-in screen
        GoogleSignInAccount before = GoogleSignIn.getLastSignedInAccount(host.front());
        assertEquals(0, count(host.commandOutput("restart"), SIGN_IN_SCREEN));
        // A different account object shows a new silent sign-in happened, not just the cached
        // account read back.
        assertNotSame(before, GoogleSignIn.getLastSignedInAccount(host.front()));
        assertTrue(manager().hasUser());

        // sign out from the profile: the logout dialog's yes
        host.command("click profiloUtenteImageButton");
        assertTrue(host.frontDialog() instanceof UserInfoDialog);
        host.command("click logoutProfiloUtenteButtonCustomDialog");
        assertTrue(host.frontDialog() instanceof LogoutDialog);
        host.command("click firstButtonCustomDialog");
        assertFalse(manager().hasSignedInAccount());
        assertFalse(manager().hasUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // the profile button signs in and then shows the profile, once: not again at the next start
        assertEquals(1, count(host.commandOutput("click profiloUtenteImageButton"), SIGN_IN_SCREEN));
        host.commandOutput("result");
        assertTrue(manager().hasUser());
        assertTrue(host.frontDialog() instanceof UserInfoDialog);
        host.command("click closeProfiloUtenteButtonCustomDialog");
        host.commandOutput("restart");
        // No profile at the new start: the action after sign-in ran only once.
        assertNull(host.frontDialog());

        // sign out from the settings row
        host.command("click opzioniButton");
        host.command("click \"Account\"");
        host.command("click \"Si\"");
        assertFalse(manager().hasSignedInAccount());
        assertNotNull(host.find("Non connesso", true));
    }
}
