package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Jobs 5 and 6, one app start: back on the board asks whether to save; "Sì" keeps the game, and
 * after the next start "Gioca" continues the same hand ("Continua la partita salvata"); "No" ends
 * it, recorded as every game left unfinished: lost 0 to 120. The statistics screen shows it on its
 * two pages (today, all time); its reset asks first, "No" keeps them, "Sì" clears both pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaveGameStatisticsTest {

    private final AppHost host = new AppHost();
    /**
     * The same singleton is read before and after the restart, so snapshots compare one state.
     */
    private final StateGameManager game = StateGameManager.getInstance();

    private String text(String id) {
        return ((TextView) host.find(id, false)).getText().toString().trim();
    }

    private BoardGameFragment board() {
        // The board fragment is found by its tag "1" in MainActivity.
        return (BoardGameFragment) ((MainActivity) host.front()).getSupportFragmentManager().findFragmentByTag("1");
    }

    /**
     * Waiting for the user's turn both before and after the tap means the phone's reply is
     * finished before the next step reads the state.
     */
    private void playACard() throws Exception {
        PlayAloneTest.untilUsersTurn(host, board());
        // The tap goes to the first card of hand 1, the user's.
        host.command("click \"" + PlayAloneTest.name(PlayAloneTest.hand(1).get(0)) + "\"");
        PlayAloneTest.untilUsersTurn(host, board());
    }

    /** Both hands, the table, the scores and the counters: what a continued game must bring back. */
    private String snapshot() {
        StateGameManager.GameState state = game.getStateGame();
        List<String> table = new ArrayList<>();
        // A place on the table with no card shows as "-", so an empty table still compares.
        for (CardGame card : new CardGame[]{state.getCardToPlay().getTopCardGamePlayed(), state.getCardToPlay().getBottomCardGamePlayed()}) {
            table.add(card == null ? "-" : PlayAloneTest.name(card));
        }
        return "phone=" + names(PlayAloneTest.hand(0)) + " user=" + names(PlayAloneTest.hand(1)) + " table=" + table
                + " score=" + state.getIntValue("score_score_user") + "-" + state.getIntValue("score_score_android")
                + " cards=" + state.getIntValue("progressivo_carta") + " deck=" + state.getIntValue("progressivo_carta_del_mazzo_da_distribuire")
                + " turn=" + state.getIntValue("giocatore_di_turno");
    }

    /**
     * Sorting the names makes the comparison ignore the order of cards in a hand.
     */
    private static TreeSet<String> names(List<CardGame> cards) {
        TreeSet<String> names = new TreeSet<>();
        for (CardGame card : cards) names.add(PlayAloneTest.name(card));
        return names;
    }

    /** The page in front of the statistics screen: played, won, drawn, lost, streak, most and least points. */
    private String statisticsShown(int page) throws Exception {
        ((ViewPager) host.find("statisticsPager", false)).setCurrentItem(page, false);
        host.settle();
        return text("matchStatisticsTextView") + " " + text("matchWinnerStatisticsTextView") + " "
                + text("matchPareggiateStatisticsTextView") + " " + text("matchLoseStatisticsTextView") + " "
                + text("matchLosePercentStatisticsTextView") + "% " + text("serieCorrenteStatisticsTextView") + " "
                + text("maxPuntiFattiStatisticsTextView") + " " + text("minPuntiFattiStatisticsTextView");
    }

    @Test
    public void aSavedGameContinuesAfterARestartAndALeftOneIsLostInTheStatistics() throws Exception {
        PlayAloneTest.startAndConsent(host);
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        playACard();
        playACard();
        String saved = snapshot();

        host.command("back");
        assertTrue(host.frontDialog() instanceof AbandonGameDialog);
        host.command("click firstButtonCustomDialog");
        // "Sì" saves the game and closes the dialog. A saved game is not counted as played, as the
        // statistics check shows.
        assertNull(host.frontDialog());
        host.find("giocaDaSoloButton", false);
        SharedPreferences statistics = host.front().getSharedPreferences("statistics", 0);
        assertEquals(0, statistics.getInt("stat_general_match", 0));

        // The saved game must survive a new start of the app, not only a return to the menu.
        host.command("restart");
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        PlayAloneTest.untilUsersTurn(host, board());
        assertEquals("Continua la partita salvata", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, snapshot());
        assertEquals("" + game.getStateGame().getIntValue("score_score_user"), text("scoreUserBoardGameTextView"));
        assertEquals("" + game.getStateGame().getIntValue("score_score_android"), text("scoreAndroidBoardGameTextView"));
        // The bouquet shows the 40 cards of the deck minus those already dealt from it.
        assertEquals("" + (40 - game.getStateGame().getIntValue("progressivo_carta_del_mazzo_da_distribuire")),
                text("sizeCardInBouquetBoardGameTextView"));
        playACard();
        // three tricks done (and the phone's lead of the next one, when it took the third)
        assertEquals(3, game.getStateGame().getIntValue("progressivo_carta") / 2);

        // leaving without saving: the game ends, lost 0 to 120, and the next one is new
        host.command("back");
        assertTrue(host.frontDialog() instanceof AbandonGameDialog);
        host.command("click secondButtonCustomDialog");
        host.find("giocaDaSoloButton", false);
        // progressivo_carta back at 0 means the left game is over and the next one starts new.
        assertEquals(0, game.getStateGame().getIntValue("progressivo_carta").intValue());

        host.command("click statisticaButton");
        // Reading in order: played 1, won 0, drawn 0, lost 1, 100% lost, streak -1, most points 0,
        // least points 0. Page 0 is today and page 1 is all time.
        assertEquals("1 0 0 1 100% -1 0 0", statisticsShown(0));
        assertEquals("1 0 0 1 100% -1 0 0", statisticsShown(1));

        host.command("click azzeramentoStatisticheCustomButton");
        assertTrue(host.frontDialog() instanceof ResetStatisticsDialog);
        // "No" keeps the statistics, and all-time page 1 still shows the lost game.
        host.command("click secondButtonCustomDialog");
        assertFalse(host.frontDialog() instanceof ResetStatisticsDialog);
        assertEquals("1 0 0 1 100% -1 0 0", statisticsShown(1));
        host.command("click azzeramentoStatisticheCustomButton");
        host.command("click firstButtonCustomDialog");
        // "Sì" clears both pages. Page 1 is read first, so each page is checked after its own
        // switch.
        assertEquals("0 0 0 0 0% 0 0 0", statisticsShown(1));
        assertEquals("0 0 0 0 0% 0 0 0", statisticsShown(0));

        host.command("click chiusuraStatisticheCustomButton");
        host.find("giocaDaSoloButton", false);
    }
}
