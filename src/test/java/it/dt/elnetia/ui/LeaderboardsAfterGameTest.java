package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

    private String run(String command) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            host.command(command);
        } finally {
            System.setOut(out);
        }
        return shown.toString();
    }

    /** The user's cards: clickable cards drawn in the lower half of the window. */
    private static void hand(View view, List<View> cards) {
        if (view.getVisibility() != View.VISIBLE) return;
        Rect shown = new Rect();
        if (view instanceof BoardGameFragment.PlayingCardView && view.isClickable() && view.getGlobalVisibleRect(shown)
                && shown.top > view.getRootView().getHeight() / 2) {
            cards.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) hand(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    private boolean summaryShown() {
        View title = host.front().findViewById(R.id.titleSummaryScore);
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
        for (int step = 0; step < 200 && !summaryShown(); step++) {
            List<View> cards = new ArrayList<>();
            hand(host.front().getWindow().getDecorView(), cards);
            if (!cards.isEmpty()) cards.get(0).performClick();
            host.command("wait 0.5");
        }
        assertTrue("the game ends with its summary", summaryShown());

        StateGameManager.GameState game = StateGameManager.getInstance().getStateGame();
        int points = LeaderboardHelper.getInstance().getMatchScore(game.getIntValue("score_score_user"),
                game.getIntValue("score_score_android"));
        LeaderboardScore score = Games.getLeaderboardsClient(host.front(), GoogleSignIn.getLastSignedInAccount(host.front()))
                .loadCurrentPlayerLeaderboardScore(host.front().getString(R.string.leaderboard_elnetia_leader), 2, 0)
                .getResult().get();
        if (points > 0) {
            assertEquals(points, score.getRawScore());
        } else {
            assertNull(score);
        }
        assertEquals(String.valueOf(GameSettings.getInstance().getPuntiGuadagnati()), snapshot("livelloDiGioco"));
        assertEquals(StatisticsManager.getInstance().getStatisticsToString(host.front()), snapshot("statistics"));
        assertTrue(snapshot("statistics").contains("stat_general_match=1;"));

        host.command("click menuGameSummaryCustomButton");
        assertTrue(run("click classificheButton").contains("STAND_IN_SHOW_LEADERBOARDS"));
        // the next test class finds no account signed in
        GoogleGameManager.getInstance().signOut2();
    }
}
