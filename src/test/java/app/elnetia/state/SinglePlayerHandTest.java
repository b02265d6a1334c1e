/*
 * Tests the card game core under Robolectric. The first test deals from fixed seeds with each
 * dealer, checks that a deal can be reproduced, and plays whole hands through play(), which judges
 * each trick by the test's own rank and point tables. The second test saves a hand partway through
 * to shared preferences, resets, restores, and checks that finishing the hand gives the same
 * result as an uninterrupted run. StateGameManager is a single shared instance, so every run
 * starts with deal() resetting it, and the branch counters add up across all the hands of the
 * first test.
 */
package app.elnetia.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.elnetia.state.StateGameManager.CardGame;
import app.elnetia.state.StateGameManager.CardToPlay;
import app.elnetia.state.StateGameManager.GameState;

/**
 * A single-player hand driven as MainActivity drives the core: the user's card through
 * selectCard (MainActivity.setPlayerPositions), the phone's move through nextCardToPlay
 * (MainActivity.nextCard), and a saved game brought back through GameStateRestorer with the
 * five preference keys of MainActivity.saveGameState, in the order MainActivity reads them.
 * The rules are checked against this test's own statement of them, not the game's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerHandTest {

    // rank order within a suit, strongest first, and the points of each symbol
    private static final List<Integer> RANK = Arrays.asList(1, 3, 10, 9, 8, 7, 6, 5, 4, 2);
    /**
     * Indexed by symbol, with index 0 unused: 1 gives 11, 3 gives 10, 10 gives 4, 9 gives 3, 8
     * gives 2. Four suits give 4 × 30 = 120, the total the first test expects.
     */
    private static final int[] POINTS = {0, 11, 0, 10, 0, 0, 0, 0, 2, 3, 4};

    /**
     * Both are fetched once per test instance; the state object is assumed to stay the same across
     * resetGame and restores, since snapshot() and play() read through it.
     */
    private final StateGameManager game = StateGameManager.getInstance();
    private final GameState state = game.getStateGame();

    // branches of the trick rule met while playing (same suit, trump over plain, leader keeps)
    private int sameSuit, trumped, leaderKept, phoneAnswers;

    /** A new game as MainActivity.prepareNewDeal starts it, then the hand dealt from the seed. */
    private void deal(long seed, int dealer) {
        // The seed goes in as a string value and the dealer and card counter as integers, with no
        // cards given, so the core deals the hand from the seed.
        game.resetGame("");
        game.restoreGameState("", "", "{\"seed_carte\":\"" + seed + "\"}", "{}",
                "{\"giocatore_mazziere\":" + dealer + ",\"progressivo_carta\":0}");
    }

    private static String name(CardGame card) {
        // The 40-name set check in the first test relies on different cards giving different
        // names.
        return card.getSymbol() + "" + (char) card.getSeed();
    }

    private List<CardGame> hand(int player) {
        List<CardGame> cards = new ArrayList<>();
        // Null slots are empty places in the hand, so the list holds only the cards actually held.
        for (CardGame card : game.getPlayer((byte) player).getCards()) {
            if (card != null) cards.add(card);
        }
        return cards;
    }

    private Set<String> names(List<CardGame> cards) {
        Set<String> names = new HashSet<>();
        for (CardGame card : cards) names.add(name(card));
        return names;
    }

    /** What a saved game must bring back: both hands, the table, turn, counters and scores. */
    private String snapshot() {
        CardToPlay table = state.getCardToPlay();
        // TreeSet sorts the names, so the order of cards within a hand does not change the
        // snapshot.
        return "ai=" + new java.util.TreeSet<>(names(hand(0)))
                + " user=" + new java.util.TreeSet<>(names(hand(1)))
                + " top=" + (table.getTopCardGamePlayed() == null ? "-" : name(table.getTopCardGamePlayed()))
                + " bottom=" + (table.getBottomCardGamePlayed() == null ? "-" : name(table.getBottomCardGamePlayed()))
                + " turn=" + state.getIntValue("giocatore_di_turno")
                + " cards=" + state.getIntValue("progressivo_carta")
                + " deck=" + state.getIntValue("progressivo_carta_del_mazzo_da_distribuire")
                + " score=" + state.getIntValue("score_score_user") + "-" + state.getIntValue("score_score_android")
                + " trump=" + name(state.getCurrentLead());
    }

    /**
     * Plays until the hand has stopCards cards played (40: to its end). The user plays the card
     * at (cards played) mod (cards held), so the choices vary. Each trick is checked against the
     * rules; returns the points each side took by this test's count {phone, user}.
     */
    private int[] play(int stopCards, int[] taken) {
        // Each pass plays one card. The guard of 45 ends the loop even if the card counter stops
        // advancing, so a stalled core makes the test fail instead of hang.
        for (int guard = 0; guard < 45 && state.getIntValue("progressivo_carta") < stopCards; guard++) {
            CardToPlay table = state.getCardToPlay();
            int turn = state.getIntValue("giocatore_di_turno");
            // A card leads when the table is empty or holds both cards of the trick just finished.
            boolean leads = table.getTopCardGamePlayed() == null && table.getBottomCardGamePlayed() == null
                    || table.getTopCardGamePlayed() != null && table.getBottomCardGamePlayed() != null;
            int leader = state.getIntValue("ultimo_gioc_presa_carte_banco");
            if (leads) assertEquals("the last taker leads", leader, turn);
            List<CardGame> phone = hand(0);
            List<CardGame> user = hand(1);
            int deckBefore = state.getIntValue("progressivo_carta_del_mazzo_da_distribuire");

            // Called on every pass: on the phone's turn it plays the phone's card and returns
            // true; on the user's turn it must return false and play nothing.
            boolean phonePlayed = game.nextCardToPlay(false, false);
            CardGame played;
            if (turn == 0) {
                assertTrue("the phone moves on its turn", phonePlayed);
                played = table.getTopCardGamePlayed();
                assertNotNull("the phone chose a card", played);
                assertTrue("the phone plays " + name(played) + " from its hand " + names(phone),
                        phone.contains(played));
                if (!leads) phoneAnswers++;
            } else {
                assertFalse("the phone waits for the user", phonePlayed);
                assertFalse(game.isPlayable());
                // The card is chosen by the current card counter: for example, with 7 cards played
                // and 3 held, index 7 % 3 = 1 is played.
                CardGame choice = user.get(state.getIntValue("progressivo_carta") % user.size());
                game.selectCard(choice.getSeed(), choice.getSymbol());
                played = table.getBottomCardGamePlayed();
                assertSame(choice, played);
            }
            // A lead has nothing to judge until the reply comes.
            if (leads) continue;

            // the trick is complete: judge it
            CardGame first = turn == 0 ? table.getBottomCardGamePlayed() : table.getTopCardGamePlayed();
            CardGame second = played;
            int follower = 1 - leader;
            byte trump = state.getCurrentLead().getSeed();
            int winner;
            if (first.getSeed() == second.getSeed()) {
                // The lower index in RANK wins. For example, leader 3 against follower 1:
                // indexOf(3) is 1 and indexOf(1) is 0, so the follower wins.
                winner = RANK.indexOf((int) first.getSymbol()) < RANK.indexOf((int) second.getSymbol()) ? leader : follower;
                sameSuit++;
            } else if (second.getSeed() == trump) {
                winner = follower;
                trumped++;
            } else {
                winner = leader;
                leaderKept++;
            }
            String trick = name(first) + " then " + name(second) + " (trump " + (char) trump + ", leader " + leader + ")";
            assertEquals("winner of " + trick, winner, (int) state.getIntValue("giocatore_di_turno"));
            assertEquals(winner, (int) state.getIntValue("ultimo_gioc_presa_carte_banco"));
            assertEquals(winner, first.getOwner());
            assertEquals(winner, second.getOwner());
            // For example, a trick of a 1 and a 10 adds 11 + 4 = 15 to the winner.
            taken[winner] += POINTS[first.getSymbol()] + POINTS[second.getSymbol()];

            // deckBefore below 40 means cards remained to draw, so both players should have drawn
            // and the deck counter risen by two.
            if (deckBefore < 40) {
                // the winner draws the next card of the deck, then the other player
                CardGame[] deck = state.getCards();
                assertSame(deck[deckBefore], winner == 0 ? table.getNextTopCard() : table.getNextBottomCard());
                assertSame(deck[deckBefore + 1], winner == 0 ? table.getNextBottomCard() : table.getNextTopCard());
                assertEquals(deckBefore + 2, (int) state.getIntValue("progressivo_carta_del_mazzo_da_distribuire"));
                if (deckBefore + 2 == 40) {
                    assertSame("the face-up trump is drawn last", state.getCurrentLead(), deck[39]);
                }
                assertEquals(3, hand(0).size());
                assertEquals(3, hand(1).size());
            } else {
                // the deck is empty: the hands shrink
                assertNull(table.getNextTopCard());
                // Once the deck is empty, the player who just played holds one card fewer, and
                // both hands are equal again after a trick.
                assertEquals((turn == 0 ? phone : user).size() - 1, hand(turn).size());
                assertEquals(hand(0).size(), hand(1).size());
            }
        }
        return taken;
    }

    @Test
    public void wholeHandsFollowTheRulesAndCount120() {
        // Three seeds with two dealers each make six whole hands.
        for (long seed : new long[]{20240611L, 7L, 987654321L}) {
            for (int dealer = 0; dealer < 2; dealer++) {
                deal(seed, dealer);
                String where = "seed " + seed + " dealer " + dealer;
                assertFalse(state.isGameEnded());
                assertEquals(dealer, (int) state.getIntValue("giocatore_mazziere"));
                assertEquals("the player after the dealer leads", 1 - dealer, (int) state.getIntValue("giocatore_di_turno"));
                assertEquals(Long.toString(seed), state.getStringValue("seed_carte"));

                // 40 different cards: 3 in each hand, the face-up trump and 33 more in the deck
                Set<String> all = new HashSet<>();
                for (CardGame card : state.getCards()) all.add(name(card));
                assertEquals(40, all.size());
                assertEquals(3, hand(0).size());
                assertEquals(3, hand(1).size());
                CardGame trump = state.getCurrentLead();
                assertTrue(trump.isFirst());
                assertEquals(3, trump.getOwner());
                assertFalse(hand(0).contains(trump) || hand(1).contains(trump));
                String dealt = snapshot();
                // A different seed must change the snapshot; then the original seed is dealt again
                // so that it can be compared and played.
                deal(seed + 1, dealer);
                assertFalse("another seed, another deal", dealt.equals(snapshot()));
                deal(seed, dealer);
                assertEquals(where + ": the same seed deals the same cards", dealt, snapshot());

                int[] taken = play(40, new int[2]);
                assertEquals(where, 40, (int) state.getIntValue("progressivo_carta"));
                assertTrue(where, state.isGameEnded());
                assertEquals(where, 0, hand(0).size() + hand(1).size());
                // Every card is taken exactly once, so the two sides' points must add up to 120.
                assertEquals(where + ": points 120 in all", 120, taken[0] + taken[1]);
                assertEquals(where, taken[1], (int) state.getIntValue("score_score_user"));
                assertEquals(where, taken[0], (int) state.getIntValue("score_score_android"));
                int listed = 0;
                // Every card listed must belong to the user (owner 1), and their points must equal
                // what the test counted for the user.
                for (CardGame card : game.getTopCardsTaken()) {
                    assertEquals(1, card.getOwner());
                    listed += POINTS[card.getSymbol()];
                }
                assertEquals(where + ": the user's taken cards", taken[1], listed);
            }
        }
        // These counters add up across all six hands, so each branch of the trick rule must come
        // up at least once somewhere.
        assertTrue("same-suit tricks met", sameSuit > 0);
        assertTrue("trumped tricks met", trumped > 0);
        assertTrue("tricks kept by the leader met", leaderKept > 0);
        assertTrue("the phone answered tricks", phoneAnswers > 0);
    }

    @Test
    public void savedGameReplaysTheSameHand() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // 15 is odd, so that save falls on a lead card still waiting for its reply; 36 is even and
        // falls between tricks, late in the hand.
        for (int stop : new int[]{15, 36}) {
            deal(424242L, 1);
            // An uninterrupted run from the same seed and dealer gives the points the restored
            // hand must reach.
            int[] whole = play(40, new int[2]);
            int user = state.getIntValue("score_score_user");

            deal(424242L, 1);
            int[] part = play(stop, new int[2]);
            String before = snapshot();
            // MainActivity.saveGameState
            prefs.edit()
                    .putString("jsonCardGameTopPlayer", state.topCardsToJson())
                    .putString("jsonCardGameBottomPlayer", state.bottomCardsToJson())
                    .putString("jsonStringMap", state.stringValuesToJson())
                    .putString("jsonIntegerMap", state.intValuesToJson())
                    .putString("jsonBooleanMap", state.boolValuesToJson())
                    .commit();
            // The reset must change the snapshot, or the restore check below would pass without
            // restoring anything.
            game.resetGame("");
            assertFalse(before.equals(snapshot()));
            // MainActivity.onCreate
            GameStateRestorer.getInstance().restoreGameState(RuntimeEnvironment.getApplication(), false,
                    prefs.getString("jsonCardGameTopPlayer", ""),
                    prefs.getString("jsonCardGameBottomPlayer", ""),
                    prefs.getString("jsonStringMap", ""),
                    prefs.getString("jsonBooleanMap", ""),
                    prefs.getString("jsonIntegerMap", ""));
            assertEquals("restored after " + stop + " cards", before, snapshot());

            // The points counted before the save are passed in, so the totals cover the whole
            // hand.
            int[] rest = play(40, part);
            assertTrue(state.isGameEnded());
            assertEquals(whole[0], rest[0]);
            assertEquals(whole[1], rest[1]);
            assertEquals(user, (int) state.getIntValue("score_score_user"));
        }
    }
}
