package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.elnetia.state.GameStateEncoder;
import app.elnetia.state.GameStateRestorer;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;
import it.dt.elnetia.ui.MainActivity;

/**
 * The card message of an online hand: what GameStateEncoder writes when the local player plays a
 * card (MainActivity.playCard sends encodeState({"b"}, cardToPlay)) is read by the other device
 * (GoogleGameManager.messageReceiverManager, the "b" case) into the same card, played from the
 * sender's hand as that device deals it, and the turn passes to the receiver. The card kept as
 * the last one received must not enter the replay of a later game against the phone.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class CardMessageTest {

    private final GoogleGameManager manager = GoogleGameManager.getInstance();
    private final StateGameManager game = StateGameManager.getInstance();

    /**
     * The room as the lobby leaves it on one device (the lobby itself is the online job's, so the
     * two participants are put in the manager's room here): both online, this device's player at
     * the bottom of the table (1) and the other on top (0); then the hand both devices deal from
     * the room's seed.
     */
    private void seat(int localRoomPosition) throws Exception {
        manager.resetAll();
        // The room is filled through reflection on the private field "participants"; renaming that
        // field breaks this test.
        Field field = GoogleGameManager.class.getDeclaredField("participants");
        field.setAccessible(true);
        GoogleGameManager.Participant[] room = (GoogleGameManager.Participant[]) field.get(manager);
        // The second argument is the table position: the local participant gets 1 (bottom) and the
        // other 0. With seat(1), room position 1 sits at the bottom.
        room[0] = manager.new Participant(0, localRoomPosition == 0 ? 1 : 0, true, "Bruno", "bruno");
        room[1] = manager.new Participant(1, localRoomPosition == 1 ? 1 : 0, true, "Anna", "anna");
        // the room's first player (room position 0) deals
        game.setMultiplayer(true);
        game.resetMasterPosition();
        // Both devices use the same seed, so both build the same deck.
        game.setSeedMultiplayer("31415");
        game.startMultiplayerMatch("");
    }

    private static List<String> names(CardGame[] cards) {
        List<String> names = new ArrayList<>();
        for (CardGame card : cards) {
            if (card != null) names.add(card.getSymbol() + "" + (char) card.getSeed());
        }
        // Sorted, so hands compare regardless of the slot each card sits in.
        java.util.Collections.sort(names);
        return names;
    }

    @After
    public void leaveTheRoom() {
        manager.resetAll();
        game.setMultiplayer(false);
        // Signing out and draining the main looper leaves no sign-in or queued work for the next
        // test.
        manager.signOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardSentIsPlayedByTheOtherDevice() throws Exception {
        // the app starts as on the phone; its start-up task waits for the board's size
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Focus lets the board measure itself, which the start-up task waits for.
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most 600 x 50 ms = 30 s for the AsyncTask pool to go idle.
        for (int i = 0; i < 600 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the player signs in (the header carries the player's names)
        manager.requestSignIn(false);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("signed in", manager.getDisplayNameUserPlayer().isEmpty());

        // Anna's device (room position 1): Bruno deals, so Anna leads
        seat(1);
        assertEquals(0, (int) game.getStateGame().getIntValue("giocatore_mazziere"));
        assertEquals(1, (int) game.getStateGame().getIntValue("giocatore_di_turno"));
        List<String> annaHand = names(game.getPlayer((byte) 1).getCards());
        // The card in the second slot of this device's bottom hand.
        CardGame card = game.getPlayer((byte) 1).getCards()[1];
        String played = card.getSymbol() + "" + (char) card.getSeed();
        game.selectCard(card.getSeed(), card.getSymbol());
        // Encoded after selectCard, so the table already holds the card being sent.
        String message = GameStateEncoder.getInstance().encodeState(new String[]{"b"},
                game.getStateGame().getCardToPlay());

        // Bruno's device (room position 0) deals the same seed: Anna's cards are its top hand
        seat(0);
        // On this device the room's first player sits at the bottom (1), so the dealer is 1 and
        // the top player leads.
        assertEquals(1, (int) game.getStateGame().getIntValue("giocatore_mazziere"));
        assertEquals(0, (int) game.getStateGame().getIntValue("giocatore_di_turno"));
        // The sender's cards appear as this device's top hand (player 0).
        assertEquals("both devices deal Anna the same cards", annaHand, names(game.getPlayer((byte) 0).getCards()));
        assertNull(game.getStateGame().getCardToPlay().getTopCardGamePlayed());

        manager.messageReceiverManager(message);
        CardGame received = game.getStateGame().getCardToPlay().getTopCardGamePlayed();
        assertNotNull("the message plays a card", received);
        assertEquals(played, received.getSymbol() + "" + (char) received.getSeed());
        // The received card leaves the sender's hand on this device too.
        assertFalse(names(game.getPlayer((byte) 0).getCards()).contains(played));
        assertEquals("Bruno answers", 1, (int) game.getStateGame().getIntValue("giocatore_di_turno"));
        assertEquals(1, (int) game.getStateGame().getIntValue("progressivo_carta"));

        // the same message delivered again is not played twice
        manager.messageReceiverManager(message);
        // A repeated message leaves the card counter at 1.
        assertEquals(1, (int) game.getStateGame().getIntValue("progressivo_carta"));
        assertTrue(game.isMultiplayer());

        // a game against the phone started later in this process, saved and brought back (as
        // MainActivity does), replays its own cards only, not the card received online
        manager.resetAll();
        game.setMultiplayer(false);
        game.resetGame("");
        // One move by the phone, so the saved state holds more than a fresh deal.
        game.nextCardToPlay(false, false);
        StateGameManager.GameState state = game.getStateGame();
        String saved = names(game.getPlayer((byte) 0).getCards()) + " " + names(game.getPlayer((byte) 1).getCards())
                + " " + state.getIntValue("progressivo_carta") + " " + state.isGameEnded();
        GameStateRestorer.getInstance().restoreGameState(activity.getApplicationContext(), false,
                state.topCardsToJson(), state.bottomCardsToJson(), state.stringValuesToJson(),
                state.boolValuesToJson(), state.intValuesToJson());
        // The restored state must match what was saved, without the card received online.
        assertEquals(saved, names(game.getPlayer((byte) 0).getCards()) + " " + names(game.getPlayer((byte) 1).getCards())
                + " " + state.getIntValue("progressivo_carta") + " " + state.isGameEnded());
    }
}
