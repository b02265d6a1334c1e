/*
 * Plays a full game against the phone while signed in, then checks what the game's end sent to the
 * Google Play Games services. After consent and sign-in, the test starts a single-player game and
 * keeps tapping the first clickable card of the user's hand until the summary title shows. It then
 * works out the match points from the final scores with LeaderboardHelper and compares them with
 * the player's leader leaderboard score. It also reads the level and statistics snapshots back and
 * checks that the leaderboards button is reached from the summary menu.
 */
package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StatisticsManager;
import app.multiplayer.GoogleGameManager;
import app.multiplayer.LeaderboardHelper;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Job: a game against the phone played to its end while signed in; the leader leaderboard gets the
 * game's points, the level and the statistics go to the cloud saves, and the leaderboards button
 * opens the leaderboards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class LeaderboardsAfterGameTest {

    private final AppHost host = new AppHost();

    /** The user's cards: clickable cards drawn in the lower half of the window. */
    private boolean summaryShown() {
        View title = host.front().findViewById(R.id.titleSummaryScore);
        // The summary counts as reached only when its title exists in the front activity and is
        // shown, so a missing view while the board is up gives false.
        return title != null && title.isShown();
    }

    private String snapshot(String name) throws Exception {
        return new String(Games.getSnapshotsClient(host.front(), GoogleSignIn.getLastSignedInAccount(host.front()))
                .open(name, false).getResult().getData().getSnapshotContents().readFully());
    }

    @Test
    public void gameEndUpdatesLeaderboardAndCloudSaves() throws Exception {
        host.start();
        StartConsentTest.consentAndSignIn(host);
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        // At most 200 rounds of half a second; if the summary never comes, the assertion below
        // fails instead of looping forever.
        for (int step = 0; step < 200 && !summaryShown(); step++) {
            View decor = host.front().getWindow().getDecorView();
            List<BoardGameFragment.PlayingCardView> cards = new ArrayList<>();
            // Only card views below half the window height are collected, and only the first is
            // tapped when clickable, so during the phone's turn the loop just waits.
            SoundTest.hand(decor, cards, decor.getHeight() / 2);
            if (!cards.isEmpty() && cards.get(0).isClickable()) cards.get(0).performClick();
            host.command("wait 0.5");
        }
        assertTrue("the game ends with its summary", summaryShown());

        StateGameManager.GameState game = StateGameManager.getInstance().getStateGame();
        // The points come from the helper the app uses on the two final scores, so the test
        // follows its rule without restating it.
        int points = LeaderboardHelper.getInstance().getMatchScore(game.getIntValue("score_score_user"),
                game.getIntValue("score_score_android"));
        LeaderboardScore score = Games.getLeaderboardsClient(host.front(), GoogleSignIn.getLastSignedInAccount(host.front()))
                .loadCurrentPlayerLeaderboardScore(host.front().getString(R.string.leaderboard_elnetia_leader), 2, 0)
                .getResult().get();
        // A game worth no points is expected to leave the player without a score, so get() gives
        // null.
        if (points > 0) {
            assertEquals(points, score.getRawScore());
        } else {
            assertNull(score);
        }
        // Snapshots are compared as text: the level holds the earned points in decimal, and the
        // statistics the string StatisticsManager builds.
        assertEquals(String.valueOf(GameSettings.getInstance().getPuntiGuadagnati()), snapshot("livelloDiGioco"));
        assertEquals(StatisticsManager.getInstance().getStatisticsToString(host.front()), snapshot("statistics"));
        // After exactly one finished game, the match counter must read 1.
        assertTrue(snapshot("statistics").contains("stat_general_match=1;"));

        host.command("click menuGameSummaryCustomButton");
        // The click's output must hold the leaderboards marker, showing the button reached the
        // leaderboards call.
        assertTrue(host.commandOutput("click classificheButton").contains("STAND_IN_SHOW_LEADERBOARDS"));
        // the next test class finds no account signed in
        GoogleGameManager.getInstance().signOut();
    }
}
