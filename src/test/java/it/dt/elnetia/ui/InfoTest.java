package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.elnetia.state.GameSettings;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.board.TutorialFragment;

/**
 * Job 8: the tutorial, the privacy text, the e-mail, rate and other-games intents, and the player
 * profile, which asks to sign in first and then shows the name, level, points and progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {

    private final AppHost host = new AppHost();

    /** Taps a menu button and returns the intent it started, before the host takes it. */
    private Intent started(String button) {
        host.find(button, false).performClick();
        // The intent is read before settle. Once the host has settled, the started activity has
        // been taken and the queue would be empty.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(button, intent);
        host.settle();
        return intent;
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoActionsAndProfile() throws Exception {
        // Consent is saved before start, so the consent dialog does not stop the start. The
        // privacy check below then sees the saved choices.
        SettingsTest.consentGiven();
        host.start();
        MainActivity main = (MainActivity) host.front();
        // the stand-in keeps the account signed in for the JVM: start signed out
        GoogleGameManager.getInstance().signOut();
        host.settle();

        host.command("click tutorialButton");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("10") instanceof TutorialFragment);
        host.command("click chiudiTutorialCustomButton");
        assertNotNull(host.find("giocaDaSoloButton", false));

        // privacy: the consent dialog with the choices saved before
        host.command("click privacyButton");
        Dialog privacy = host.frontDialog();
        assertTrue(privacy instanceof GdprEuropeDialog);
        assertTrue(((Checkable) host.find("noRadioButtonGDPR", false)).isChecked());
        assertTrue(((Checkable) host.find("limiteDiEtaCheckBoxGDPR", false)).isChecked());
        assertTrue(((Checkable) host.find("letturaPrivacyETerminiCheckBoxGDPR", false)).isChecked());
        host.command("click continuaButtonGDPRCustomDialog");
        assertFalse(privacy.isShowing());

        Intent mail = started("emailInfoButton");
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser carries the real mailto intent in EXTRA_INTENT.
        Intent mailto = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mailto.getAction());
        assertEquals("mailto", mailto.getData().getScheme());
        // In a mailto URI the scheme-specific part is the address.
        assertEquals(main.getString(R.string.app_contact_email), mailto.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.app_subject_email), mailto.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent rate = started("starInfoButton");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getString(R.string.app_id_google_play_store), rate.getDataString());
        Intent games = started("altriGiochiButton");
        assertEquals("market://search?q=pub:" + main.getString(R.string.app_publisher_name_google_play_store), games.getDataString());

        // profile: signed out it asks to sign in; once signed in it shows the player
        Intent signIn = started("profiloUtenteImageButton");
        assertEquals("com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN", signIn.getAction());
        // "result" returns the sign-in activity's result. Only after it does the profile dialog
        // open.
        host.command("result");
        Dialog profile = host.frontDialog();
        assertTrue(profile instanceof UserInfoDialog);
        assertEquals("mario88", text(profile, R.id.displayNameInfoUtenteDialog));
        assertFalse(text(profile, R.id.nameInfoUtenteDialog).isEmpty());
        // no points yet; a game won gives 5 points: level 1, 10 points to level 2, a third of the way
        GameSettings.getInstance().creaHashMapStoricoPuntiGuadagnatiUtentiApp(
                GoogleGameManager.getInstance().getIdWhoMasterSlave() + "%KEY_VALUE%0");
        GameSettings.getInstance().updatePunti(true);
        host.settle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.livelloInfoUtenteLinearLayout).getVisibility());
        assertEquals("1", text(profile, R.id.livelloInfoUtenteDialog));
        assertEquals("5", text(profile, R.id.puntiInfoUtenteDialog));
        assertEquals("2", text(profile, R.id.livelloSuccessivoProgressBarInfoUtenteDialog));
        // The points still missing to the next level are shown with a minus sign.
        assertEquals("-10 punti", text(profile, R.id.puntiPerIlLivelloSuccessivoProgressBarInfoUtenteDialog));
        // 5 of the 15 points needed for level 2 is 33.3%, and the bar shows 34, so the value is
        // rounded up.
        assertEquals(34, ((ProgressBar) profile.findViewById(R.id.progressBarInfoUtenteDialog)).getProgress());
        host.command("click closeProfiloUtenteButtonCustomDialog");
        assertFalse(profile.isShowing());
    }
}
