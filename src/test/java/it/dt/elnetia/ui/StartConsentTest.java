package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import it.dt.elnetia.ui.board.HomeFragment;
import it.dt.elnetia.ui.board.MenuFragment;

/**
 * Jobs 1 and 2: a first start shows the splash while the saved state loads, then the menu with
 * the consent dialog; a required answer left out shows the warning and keeps the consent dialog;
 * the full consent is stored and leads to the one-time notification prompt, whose "Prosegui" asks
 * for POST_NOTIFICATIONS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartConsentTest {

    private final AppHost host = new AppHost();

    /** The consent given in full on the first start, then the Play Games sign-in, and the notification prompt closed. */
    static void consentAndSignIn(AppHost host) throws Exception {
        host.command("click siRadioButtonGDPR");
        host.command("click limiteDiEtaCheckBoxGDPR");
        host.command("click letturaPrivacyETerminiCheckBoxGDPR");
        host.command("click continuaButtonGDPRCustomDialog");
        host.command("result");
        host.command("click secondButtonPushNotificationDialog");
    }

    private void click(String id) throws Exception {
        host.command("click " + id);
    }

    /** Continue with what is chosen now: the warning comes up over the consent dialog, OK closes it. */
    private void refused(Dialog consent) throws Exception {
        click("continuaButtonGDPRCustomDialog");
        assertTrue(host.frontDialog() instanceof ConsentWarningDialog);
        assertTrue(consent.isShowing());
        click("firstButtonCustomDialog");
        assertSame(consent, host.frontDialog());
    }

    @Test
    public void firstStartSplashMenuConsentAndNotificationPrompt() throws Exception {
        // The splash task is held back, so the splash can be seen while the state "loads".
        List<Runnable> held = new ArrayList<>();
        // The splash tasks are queued in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            host.start();
        } finally {
            // Restored in finally, so a failing start does not hold back other tests' tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        MainActivity main = (MainActivity) host.front();
        // Tag "0" is the splash, "2" the menu.
        Fragment splash = main.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(splash instanceof HomeFragment && splash.isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("2"));
        assertNull(host.frontDialog());
        // The held tasks run only now; settle lets their results reach the screen.
        for (Runnable task : held) AsyncTask.SERIAL_EXECUTOR.execute(task);
        host.settle();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof MenuFragment);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("0"));
        assertTrue(main.findViewById(R.id.giocaDaSoloButton).isShown());
        Dialog consent = host.frontDialog();
        assertTrue(consent instanceof GdprEuropeDialog);

        SharedPreferences local = main.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // each of the three answers is required: ads choice, age, privacy terms
        click("limiteDiEtaCheckBoxGDPR");
        click("letturaPrivacyETerminiCheckBoxGDPR");
        refused(consent);
        click("siRadioButtonGDPR");
        click("limiteDiEtaCheckBoxGDPR");
        refused(consent);
        click("limiteDiEtaCheckBoxGDPR");
        click("letturaPrivacyETerminiCheckBoxGDPR");
        refused(consent);
        // A refused consent stores nothing.
        assertFalse(local.contains("dataPolicyConsensoSettingFlag"));
        assertFalse(local.contains("adsPersonalizedSettingFlag"));

        // The "No" radio replaces "Sì" and the terms box is ticked again, so all three answers are
        // given.
        click("noRadioButtonGDPR");
        click("letturaPrivacyETerminiCheckBoxGDPR");
        click("continuaButtonGDPRCustomDialog");
        assertFalse(consent.isShowing());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                local.getString("dataPolicyConsensoSettingFlag", ""));
        assertFalse(local.getBoolean("adsPersonalizedSettingFlag", true));
        assertTrue(local.getBoolean("gdprLimiteEtaSettingFlag", false));
        assertTrue(local.getBoolean("gdprLettoPrivacyTermsSettingFlag", false));
        // The full consent also sets the Play Games sign-in flag.
        assertTrue(local.getBoolean("signinGooglePlayFlag", false));

        // the consent is as new as the terms: no dialog; older terms or a newer policy date ask again
        assertFalse(main.isPrivacyTermsUpdated(null));
        assertTrue(main.isPrivacyTermsUpdated("01/01/2999"));
        local.edit().putString("dataPolicyConsensoSettingFlag", "01/01/2000").commit();
        assertTrue(main.isPrivacyTermsUpdated(null));
        // Today's date is put back, so the rest of the test runs with a current consent.
        local.edit().putString("dataPolicyConsensoSettingFlag", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).commit();

        // SDK 35: the notification prompt follows the consent, and "Prosegui" asks for the permission
        Dialog prompt = host.frontDialog();
        assertTrue(prompt instanceof PushNotificationDialog);
        click("firstButtonPushNotificationDialog");
        assertFalse(prompt.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Arrays.asList("android.permission.POST_NOTIFICATIONS"), Arrays.asList(request.requestedPermissions));
        // The permission is requested with code 101.
        assertEquals(101, request.requestCode);

        // the prompt is shown once: back to the menu, neither dialog comes again
        click("tutorialButton");
        click("chiudiTutorialCustomButton");
        assertNotNull(host.find("giocaDaSoloButton", false));
        assertNull(host.frontDialog());
    }
}
