package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.elnetia.state.ChallengerManager;
import app.elnetia.state.GameSettings;
import app.elnetia.state.StatisticsManager;
import app.multiplayer.GoogleGameManager;

/**
 * Job: the level, the challengers and the statistics saved to Play Games when they change, and
 * read back and applied at the next sign-in on a device that has lost them. The player is an
 * account of this test's own (the stand-ins' account file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class CloudSavesTest {

    private static final String PLAYER = "g90000000000000000021";

    private final AppHost host = new AppHost();

    @Test
    public void savesAreReadBackOnSignIn() throws Exception {
        File account = File.createTempFile("account", ".properties");
        account.deleteOnExit();
        Files.write(account.toPath(), ("id=" + PLAYER + "\ndisplayName=saver21\nname=Sara Verdi\n").getBytes(StandardCharsets.UTF_8));
        // The account file is found through this property, so it must be set before the host
        // starts and the sign-in reads it.
        System.setProperty("stub.account.file", account.getPath());
        try {
            host.start();
            Context context = host.front();
            StartConsentTest.consentAndSignIn(host);
            // The saves below belong to whichever account is signed in, so this player's id is
            // checked first.
            assertEquals(PLAYER, GoogleGameManager.getInstance().getIdWhoMasterSlave());

            // changes as a won game and an online opponent make them: each one is saved
            GameSettings.getInstance().updatePunti(true);
            // Two wins are expected to total 10 points, as asserted below.
            GameSettings.getInstance().updatePunti(true);
            StatisticsManager.getInstance().updateStatistics(context, 70, 50);
            ChallengerManager.getInstance().addChallenger("g15523708941256634071", "Lucia", "luciab");
            // Lets the saves queued by these changes run before the values are read back.
            host.settle();
            long points = GameSettings.getInstance().getPuntiGuadagnati();
            String statistics = StatisticsManager.getInstance().getStatisticsToString(context);
            String challengers = ChallengerManager.getInstance().getSerializedChallengers(context);
            assertEquals(10, points);
            assertTrue(statistics.contains("stat_general_match_winner=1;"));
            assertEquals("Lucia luciab g15523708941256634071", challengers);

            // signed out, the device loses them (another player's level, empty statistics and list)
            host.command("click profiloUtenteImageButton");
            host.command("click logoutProfiloUtenteButtonCustomDialog");
            host.command("click firstButtonCustomDialog");
            // Leaves a points history with only another player's entry, so this player's level is
            // gone from the device.
            GameSettings.getInstance().creaHashMapStoricoPuntiGuadagnatiUtentiApp("g00000000000000000000%KEY_VALUE%3");
            context.getSharedPreferences("statistics", 0).edit().clear().commit();
            context.getSharedPreferences("sfidanti", 0).edit().clear().commit();
            // The in-memory list is reloaded from the cleared preferences; without this it would
            // still hold the challenger.
            ChallengerManager.getInstance().loadChallengers(context);
            // Keeps the final checks from passing just because the statistics never left the
            // device.
            assertFalse(StatisticsManager.getInstance().getStatisticsToString(context).equals(statistics));

            // signing in again brings them back from the cloud saves
            host.command("click profiloUtenteImageButton");
            // Delivers the sign-in result, which starts reading the cloud saves.
            host.command("result");
            assertEquals(points, GameSettings.getInstance().getPuntiGuadagnati());
            assertEquals(statistics, StatisticsManager.getInstance().getStatisticsToString(context));
            assertEquals(challengers, ChallengerManager.getInstance().getSerializedChallengers(context));
            assertEquals("1", ((TextView) host.frontDialog().findViewById(R.id.livelloInfoUtenteDialog)).getText().toString());
        } finally {
            // the next test class finds no account of this one signed in
            GoogleGameManager.getInstance().signOut();
            // Cleared so later tests do not read this account file.
            System.clearProperty("stub.account.file");
        }
    }
}
