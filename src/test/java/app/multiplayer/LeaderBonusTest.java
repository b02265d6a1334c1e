package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;

/**
 * The leader leaderboard's points and bonus (LeaderboardHelper.getMatchScore, updateLeaderboards,
 * checkBonusLeader), with the end of a game recorded as MainActivity records it and the scores
 * kept by the stand-in Play Games. Two players of their own: B holds the top score, A plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class LeaderBonusTest {

    private static final String A = "g90000000000000000011";
    private static final String B = "g90000000000000000012";

    private MainActivity activity;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs out, then signs in as another device account through the sign-in screen's result. */
    private void signInAs(String id) throws Exception {
        File settings = File.createTempFile("account", ".properties");
        settings.deleteOnExit();
        // The display name takes the id's last six characters, so A and B get different names
        // ("p000011" and "p000012").
        Files.write(settings.toPath(), ("id=" + id + "\ndisplayName=p" + id.substring(15) + "\nname=Player\n")
                .getBytes(StandardCharsets.UTF_8));
        // The account file is named before the sign-in screen starts, so the result handed back at
        // the next steps carries this id, as the assertion below checks.
        System.setProperty("stub.account.file", settings.getPath());
        // Signing out first makes launchSignInIntent start the sign-in screen again instead of
        // keeping the account already signed in.
        GoogleGameManager.getInstance().signOut();
        idle();
        GoogleGameManager.getInstance().launchSignInIntent(true);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is handed back as its own result data, with RESULT_OK.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        idle();
        assertEquals(id, GoogleGameManager.getInstance().getIdWhoMasterSlave());
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The leader record this device keeps of its last submit (submitScoreLeader writes it). */
    private void lastSubmit(String player, long score) {
        // The three entries go together: the score counts as this player's record only for this
        // player id and the leader leaderboard.
        preferences().edit().putLong("leader_last_submit_score_leaderboard", score)
                .putString("leader_id_player_last_submit_score_leaderboard", player)
                .putInt("leader_last_id_leaderboard", R.string.leaderboard_elnetia_leader).commit();
    }

    /** A game ends: the leader points as MainActivity.viewFragment records them, then the upload. */
    private void gameEnds(int user, int android) {
        // The increment is the points saved under CONT_PUNTI_CLASSIFICA_LEADER (0 when absent)
        // plus this game's points.
        preferences().edit()
                .putInt("leader_last_increment_score_leaderboard", preferences().getInt("CONT_PUNTI_CLASSIFICA_LEADER", 0)
                        + LeaderboardHelper.getInstance().getMatchScore(user, android))
                .putBoolean("leader_match_winner_leaderboard", user > android)
                .commit();
        GoogleGameManager.getInstance().updateLeaderboards();
        idle();
    }

    private long leaderScore() {
        // getResult() reads the finished task at once, so the score is the one stored by the
        // upload that idle() just ran.
        return Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_elnetia_leader), 2, 0)
                .getResult().get().getRawScore();
    }

    @Test
    public void leaderPointsAndBonus() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        try {
            // a first score: no score on the leaderboard, the local record plus the points (3 a win)
            signInAs(B);
            lastSubmit(B, 1000);
            gameEnds(70, 50);
            // 1000 from the local record plus 3 for the win.
            assertEquals(1003, leaderScore());

            // another player's record is not A's: A starts from 0 (1 point for a lost game with points)
            signInAs(A);
            // The local record still names B, so A's 40 to 80 loss counts from 0: 0 + 1.
            gameEnds(40, 80);
            assertEquals(1, leaderScore());

            // far from the top: a quarter of the gap for a win, an eighth for a loss
            gameEnds(70, 50);
            // Gap 1003 - 1 = 1002; a quarter is 250 by integer division, so 251.
            assertEquals(1 + (1003 - 1) / 4, leaderScore());
            gameEnds(60, 60);
            // A tie is a loss: gap 1003 - 251 = 752, an eighth is 94, so 345.
            assertEquals(251 + (1003 - 251) / 8, leaderScore());

            // near the top the share of the gap is smaller than the points: the points count
            lastSubmit(A, 995);
            gameEnds(70, 50);
            // Gap 1003 - 995 = 8; a quarter is 2, below the 3 points of a win, so 995 + 3.
            assertEquals(998, leaderScore());

            // a game without points submits nothing
            gameEnds(0, 120);
            assertEquals(998, leaderScore());

            // above the top (the local record is higher than the leaderboard's): the points only
            lastSubmit(A, 2000);
            gameEnds(70, 50);
            // 2000 is above the top score of 1003, so only the 3 points are added.
            assertEquals(2003, leaderScore());
        } finally {
            // the next test class finds no account of this one signed in
            GoogleGameManager.getInstance().signOut();
            System.clearProperty("stub.account.file");
        }
    }
}
