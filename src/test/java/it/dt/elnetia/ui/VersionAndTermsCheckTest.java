/*
 * Two Robolectric tests drive MainActivity. The first goes through AppHost's text commands: it
 * changes the server values with "db" commands and checks which dialog the play button opens. It
 * restores those values in a finally block. The second builds the activity directly, sets the
 * stored consent date in "localPreferences" between calls, and reads the update message back from
 * the latest dialog.
 */
package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.multiplayer.GoogleGameManager;

/**
 * Job: the minimum app version and the privacy terms date kept on the server, checked when the
 * signed-in user opens the game (the update dialog; the consent dialog again), and the
 * comparisons they rest on (checkMinimumVersion against the app's 43, isPrivacyTermsUpdated
 * against the stored consent date).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class VersionAndTermsCheckTest {

    @Test
    public void serverValuesShowTheUpdateAndConsentDialogs() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start();
            // This gives the full consent and signs in, so every check below runs for a signed-in
            // user whose consent is dated today.
            StartConsentTest.consentAndSignIn(host);

            host.command("click giocaDaSoloButton");
            assertTrue(host.frontDialog() instanceof PlayModeDialog);
            host.command("back");

            // 50 is above the app's 43, so the same button opens the update dialog instead.
            host.command("db versionApp 50");
            host.command("click giocaDaSoloButton");
            assertTrue(host.frontDialog() instanceof UpdateAppDialog);
            host.command("click closeUpdateAppCustomButton");
            host.command("back");

            // 31/12/2099 is after today's consent, so the consent dialog opens again. Both boxes
            // are clicked once more, so it must reopen with them unchecked; otherwise the clicks
            // would clear them and bring the warning.
            host.command("db versionApp 43");
            host.command("db versionPrivacyTerms \"31/12/2099\"");
            host.command("click giocaDaSoloButton");
            assertTrue(host.frontDialog() instanceof GdprEuropeDialog);
            host.command("click noRadioButtonGDPR");
            host.command("click limiteDiEtaCheckBoxGDPR");
            host.command("click letturaPrivacyETerminiCheckBoxGDPR");
            host.command("click continuaButtonGDPRCustomDialog");
            assertTrue(host.frontDialog() instanceof PlayModeDialog);
            host.command("back");

            // 01/01/2020 is before the consent just given, so no consent dialog opens.
            host.command("db versionPrivacyTerms \"01/01/2020\"");
            host.command("click giocaDaSoloButton");
            assertTrue(host.frontDialog() instanceof PlayModeDialog);
        } finally {
            // This runs even when an assertion fails, so the next test does not start signed in or
            // with the server values set above.
            GoogleGameManager.getInstance().signOut();
            FirebaseDatabase.getInstance().getReference("versionApp").setValue(43);
            FirebaseDatabase.getInstance().getReference("versionPrivacyTerms").setValue("01/03/2024");
        }
    }

    /**
     * Reads the text of the update dialog just shown by checkMinimumVersion, then dismisses it so
     * it does not stay open over the activity.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateAppDialog && dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.messageUpdateAppCustomDialog)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void minimumVersionAndTermsDate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the tasks posted to the main looper during setup, before any method is called.
        shadowOf(Looper.getMainLooper()).idle();

        // the app is version 43: a higher minimum refuses, with the message of its source
        assertTrue(activity.checkMinimumVersion(43, false));
        assertTrue(activity.checkMinimumVersion(-1, true));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.checkMinimumVersion(44, false));
        assertTrue(shownMessage().startsWith("È disponibile una nuova versione"));
        // The second argument only picks the message: 44 fails either way, with false giving the
        // new version text and true the invitation text.
        assertFalse(activity.checkMinimumVersion(44, true));
        assertTrue(shownMessage().startsWith("Hai ricevuto un invito"));

        // no consent yet: the terms count as new
        assertNull(activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getString("dataPolicyConsensoSettingFlag", null));
        assertTrue(activity.isPrivacyTermsUpdated("01/01/2020"));

        // a consent counts until terms dated after its day; no date from the server: the app's own (01/03/2024)
        activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("dataPolicyConsensoSettingFlag", "15/06/2024").commit();
        assertTrue(activity.isPrivacyTermsUpdated("16/06/2024"));
        assertFalse(activity.isPrivacyTermsUpdated("15/06/2024"));
        assertFalse(activity.isPrivacyTermsUpdated(" 01/01/2020 "));
        assertFalse(activity.isPrivacyTermsUpdated(null));
        // A later day written as 2024-06-16 gives false, unlike 16/06/2024 above, so a date in
        // another format does not ask again.
        assertFalse(activity.isPrivacyTermsUpdated("2024-06-16"));
        activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("dataPolicyConsensoSettingFlag", "28/02/2024").commit();
        // Against 28/02/2024 an empty date gives true, as 01/03/2024 would.
        assertTrue(activity.isPrivacyTermsUpdated(""));
        // closed, so that the next test's app does not reach this activity
        controller.pause().stop().destroy();
    }
}
