package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.elnetia.state.ChallengerManager;
import app.multiplayer.GoogleGameManager;

/**
 * Job: the user's profile (names, photo, level section, Play Games profile notice, sign-out
 * question) and another player's Play Games profile opened from the players already challenged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class PlayerProfilesTest {

    private static final String PLAYER = "g90000000000000000031";
    private static final String OPPONENT = "g15523708941256634071";

    private final AppHost host = new AppHost();

    @Test
    public void userProfileAndAnotherPlayersProfile() throws Exception {
        // A drawable's resource URI, so the photo can be loaded and compared with the drawable by
        // intrinsic width.
        Uri photo = Uri.parse("android.resource://it.dt.elnetia.ui/" + R.drawable.omino_36);
        File account = File.createTempFile("account", ".properties");
        account.deleteOnExit();
        // The account the sign-in answers with: the keys id, displayName, name and iconImageUri,
        // read from the file named by stub.account.file.
        Files.write(account.toPath(), ("id=" + PLAYER + "\ndisplayName=paola31\nname=paola neri\niconImageUri="
                + photo + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.account.file", account.getPath());
        try {
            host.start();
            StartConsentTest.consentAndSignIn(host);

            // the user's profile: names as the app shows them, the photo, no level before any points
            host.command("click profiloUtenteImageButton");
            UserInfoDialog profile = (UserInfoDialog) host.frontDialog();
            // The name "paola neri" is shown as its first word capitalised: "Paola".
            assertEquals("Paola", ((TextView) profile.findViewById(R.id.nameInfoUtenteDialog)).getText().toString());
            assertEquals("paola31", ((TextView) profile.findViewById(R.id.displayNameInfoUtenteDialog)).getText().toString());
            assertEquals(photo, GoogleGameManager.getInstance().getPhotoUriUser());
            assertEquals(host.front().getDrawable(R.drawable.omino_36).getIntrinsicWidth(),
                    ((ImageView) profile.findViewById(R.id.imageInfoUtenteDialog)).getDrawable().getIntrinsicWidth());
            assertEquals(View.GONE, profile.findViewById(R.id.livelloInfoUtenteLinearLayout).getVisibility());
            // the name has room beside the photo; the points to the next level go with the hidden level section
            assertTrue(profile.findViewById(R.id.nameInfoUtenteDialog).getWidth() > 0);
            assertFalse(profile.findViewById(R.id.puntiPerIlLivelloSuccessivoProgressBarInfoUtenteDialog).isShown());
            host.command("click visualizzatProfiloPlayGiochiButton");
            assertTrue(host.frontDialog() instanceof PlayGamesProfileDialog);
            host.command("click firstButtonCustomDialog");
            host.command("click logoutProfiloUtenteButtonCustomDialog");
            assertTrue(host.frontDialog() instanceof LogoutDialog);
            // The second button answers no, so the account stays signed in.
            host.command("click secondButtonCustomDialog");
            assertTrue(GoogleGameManager.getInstance().hasSignedInAccount());
            host.command("click closeProfiloUtenteButtonCustomDialog");

            // another player: an opponent of an online game, in the list of players challenged
            ChallengerManager.getInstance().addChallenger(OPPONENT, "Lucia", "luciab");
            host.command("click giocaDaSoloButton");
            host.command("click multiPlayerButton");
            host.command("click avvAmiciButton");
            host.find("profiloUtenteLastGamedPlayerImageButton", false).performClick();
            ShadowLooper.idleMainLooper();
            // The other player's profile opens for a result, with their player id in the
            // "playerId" extra.
            Intent compare = shadowOf(host.front()).getNextStartedActivityForResult().intent;
            assertNotNull(compare);
            assertEquals("com.google.android.gms.games.STAND_IN_COMPARE_PROFILE", compare.getAction());
            assertEquals(OPPONENT, compare.getStringExtra("playerId"));
        } finally {
            // the next test class finds no account of this one signed in
            GoogleGameManager.getInstance().signOut();
            System.clearProperty("stub.account.file");
        }
    }
}
