package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.board.BitmapManager;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Jobs 3 and 4, one app start: "Gioca" -> "Contro Android" deals a hand with the trump face up
 * across the deck, both on the phone's screen; each tapped card is played, the phone answers, the
 * trick goes to one side with its points, both draw, to the end of the hand after 40 cards. Then
 * the summary with both scores and the outcome, share (a chooser with the result text), the
 * details of the cards each side took, and a new game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayAloneTest {

    // the points of each symbol (ace 11, three 10, king 4, knight 3, jack 2, the rest nothing)
    private static final int[] POINTS = {0, 11, 0, 10, 0, 0, 0, 0, 2, 3, 4};

    private final AppHost host = new AppHost();
    private final StateGameManager game = StateGameManager.getInstance();

    /** A first start with no game in the core (as a new process), through the consent. */
    static void startAndConsent(AppHost host) throws Exception {
        // An empty game in the core, so the start behaves as a first one.
        StateGameManager.getInstance().resetGame("");
        host.start();
        // The consent controls in the order the dialogs need them, ending with the push
        // notification question.
        for (String id : new String[]{"siRadioButtonGDPR", "limiteDiEtaCheckBoxGDPR",
                "letturaPrivacyETerminiCheckBoxGDPR", "continuaButtonGDPRCustomDialog",
                "secondButtonPushNotificationDialog"}) {
            host.command("click " + id);
        }
    }

    static String name(CardGame card) {
        // Symbol digits followed by the seed's code as a character, the text by which the host
        // finds a card's view.
        return card.getSymbol() + "" + (char) card.getSeed();
    }

    /** The cards in a hand: 1 is the user at the bottom, 0 the phone. */
    static List<CardGame> hand(int player) {
        List<CardGame> cards = new ArrayList<>();
        for (CardGame card : StateGameManager.getInstance().getPlayer((byte) player).getCards()) {
            if (card != null) cards.add(card);
        }
        return cards;
    }

    private String text(String id) {
        return ((TextView) host.find(id, false)).getText().toString().trim();
    }

    private int score(String key) {
        return game.getStateGame().getIntValue(key);
    }

    /** Whole inside the window, as a user sees it (a turned view: inside the window). */
    private void assertOnScreen(String what, View view) {
        Rect seen = new Rect();
        assertTrue(what + " shown", view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(seen));
        View decor = host.front().getWindow().getDecorView();
        assertTrue(what + " inside the window: " + seen, new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(seen));
        // A turned view's visible rect is its bounding box, so the area comparison holds only for
        // views with no rotation.
        if (view.getRotation() == 0f) assertEquals(what + " not cut", view.getWidth() * view.getHeight(), seen.width() * seen.height());
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Lets time pass until the user can tap a card of the hand, or the hand is over. */
    static void untilUsersTurn(AppHost host, BoardGameFragment board) throws Exception {
        StateGameManager game = StateGameManager.getInstance();
        // At most 60 waits of half a second, about 30 seconds per turn.
        for (int i = 0; i < 60 && !game.getStateGame().isGameEnded(); i++) {
            List<CardGame> mine = hand(1);
            if (!board.isAnimating() && !mine.isEmpty()
                    && board.getCardView(mine.get(0).getSeed(), mine.get(0).getSymbol()).isClickable()) return;
            host.command("wait 0.5");
        }
        // Reached when the turn never came back; it passes only if the hand ended meanwhile.
        assertTrue("the user's turn comes back", game.getStateGame().isGameEnded());
    }

    @Test
    public void aHandIsPlayedToTheSummaryWhichSharesShowsDetailsAndStartsAgain() throws Exception {
        startAndConsent(host);
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        MainActivity main = (MainActivity) host.front();
        BoardGameFragment board = (BoardGameFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(board.isVisible());
        assertFalse("dealt from a seed", game.getStateGame().getStringValue("seed_carte").isEmpty());
        // 40 cards, less three for each hand and the trump face up: 40 - 6 - 1 = 34.
        assertEquals("34", text("sizeCardInBouquetBoardGameTextView"));

        // the trump's face lies across the deck (rotated), both whole on the screen
        CardGame trump = game.getStateGame().getCurrentLead();
        Bitmap trumpFace = BitmapManager.getCardBitmap(trump.getSeed(), trump.getSymbol(), SettingsActivity.typeCard);
        assertNotNull(trumpFace);
        List<View> views = new ArrayList<>();
        collect(board.getView(), views);
        ImageView trumpView = null;
        for (View view : views) {
            if (view instanceof ImageView && !(view instanceof BoardGameFragment.PlayingCardView)
                    && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == trumpFace) trumpView = (ImageView) view;
        }
        assertNotNull("the trump's face is on the board", trumpView);
        assertEquals(90f, trumpView.getRotation(), 0f);
        assertOnScreen("the trump", trumpView);
        assertOnScreen("the deck", host.find("sizeCardInBouquetBoardGameLinearLayout", false));

        int tricks = 0, userPoints = 0, phonePoints = 0;
        while (!game.getStateGame().isGameEnded()) {
            untilUsersTurn(host, board);
            if (game.getStateGame().isGameEnded()) break;
            List<CardGame> mine = hand(1);
            // The cards left in the deck: 40 less the index of the next card to deal.
            int deck = 40 - score("progressivo_carta_del_mazzo_da_distribuire");
            // Checked only while cards remain in the deck.
            if (deck > 0) assertEquals("" + deck, text("sizeCardInBouquetBoardGameTextView"));
            for (CardGame card : mine) {
                assertOnScreen(name(card), board.getCardView(card.getSeed(), card.getSymbol()));
            }
            CardGame played = mine.get(0);

            host.command("click \"" + name(played) + "\"");
            untilUsersTurn(host, board);
            tricks++;

            // the user's card and the phone's answer (or lead) went as one trick to one side
            assertFalse(name(played) + " left the hand", hand(1).contains(played));
            assertFalse(played.isPlayed());
            CardGame answer = null;
            for (CardGame card : game.getStateGame().getCards()) {
                if (card != played && !card.isPlayed() && card.getTrick() == played.getTrick()) {
                    assertNull("one card of the phone's in trick " + tricks, answer);
                    answer = card;
                }
            }
            assertNotNull("the phone answered", answer);
            // Both cards of a trick take the owner of the side that took it.
            assertEquals(played.getOwner(), answer.getOwner());
            // POINTS is indexed by symbol. An ace and a three, for example, make 11 + 10 = 21.
            int trickPoints = POINTS[played.getSymbol()] + POINTS[answer.getSymbol()];
            if (played.getOwner() == 1) userPoints += trickPoints;
            else phonePoints += trickPoints;
            assertEquals(userPoints, score("score_score_user"));
            assertEquals(phonePoints, score("score_score_android"));
            // Once the hand ends the board's score texts are no longer checked; the summary shows
            // the scores.
            if (game.getStateGame().isGameEnded()) break;
            assertEquals("" + userPoints, text("scoreUserBoardGameTextView"));
            assertEquals("" + phonePoints, text("scoreAndroidBoardGameTextView"));
            // both drew while the deck lasted
            assertEquals(Math.min(3, 20 - tricks), hand(1).size());
            // The phone's hand is one card shorter when it has already led the next trick.
            assertEquals(Math.min(3, 20 - tricks) - (game.getStateGame().getCardToPlay().getTopCardGamePlayed() != null ? 1 : 0),
                    hand(0).size());
        }
        // 40 cards at two per trick.
        assertEquals(20, tricks);
        assertEquals(40, score("progressivo_carta"));

        // the summary (after the end-of-hand ad)
        host.command("wait 1");
        int user = score("score_score_user"), phone = score("score_score_android");
        // Four suits of 11 + 10 + 4 + 3 + 2 = 30 points each.
        assertEquals(120, user + phone);
        assertEquals("" + user, text("punteggioUserTextView"));
        assertEquals("" + phone, text("punteggioAndroidTextView"));
        assertEquals(main.getString(user > phone ? R.string.winner_summary_score
                : user == phone ? R.string.equal_summary_score : R.string.lose_summary_score), text("headerHalfTextView"));

        // share: a chooser for the text, which holds the final score when the user won
        host.find("shareGameSummaryCustomButton", false).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // On a win the score replaces #PUNTEGGIO_FINALE#, so 70 to 50 gives "70 a 50". A draw gets
        // the losing text, since only user > phone picks the winner's.
        assertEquals(user > phone ? main.getString(R.string.bodyWinnerMessageShare).replace("#PUNTEGGIO_FINALE#", user + " a " + phone)
                : main.getString(R.string.bodyLoseMessageShare), share.getStringExtra(Intent.EXTRA_TEXT));
        host.settle();

        // details: the cards each side took, with its points
        host.command("click detailsScoreCustomButton");
        assertEquals("" + user, text("dettaglioPuntiUtenteTextView"));
        assertEquals("" + phone, text("dettaglioPuntiAndroidTextView"));
        // One row in the user's list for each card of getTopCardsTaken, and in the phone's list
        // for each card of getBottomCardsTaken.
        assertEquals(game.getTopCardsTaken().size(), ((ViewGroup) ((ScrollView) host.find("elencoCarteUtenteScrollView", false)).getChildAt(0)).getChildCount());
        assertEquals(game.getBottomCardsTaken().size(), ((ViewGroup) ((ScrollView) host.find("elencoCarteAndroidScrollView", false)).getChildAt(0)).getChildCount());
        host.command("back");
        assertEquals("" + user, text("punteggioUserTextView"));

        // a new game: a fresh hand on the board
        host.command("click newGameSummaryCustomButton");
        assertTrue(board.isVisible());
        assertFalse(game.getStateGame().isGameEnded());
        assertEquals("34", text("sizeCardInBouquetBoardGameTextView"));
        assertEquals("0", text("scoreUserBoardGameTextView"));
        assertEquals("0", text("scoreAndroidBoardGameTextView"));
        assertEquals(3, hand(1).size());
    }
}
