package it.dt.elnetia.ui;

import static org.junit.Assert.fail;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.elnetia.state.StateGameManager;
import app.elnetia.state.StateGameManager.CardGame;
import app.multiplayer.GoogleGameManager;

/**
 * Test support: the other player's app (luciab, "Lucia"), played through the stand-in database as
 * the start command's {@code db} lines do. Both apps deal from the game's seed, so the other
 * player's cards are the top hand of this app's state.
 */
final class OtherPlayer {

    static final String GAMES = "briscola0Games";
    static final String LOBBY = "briscolaA2MMatchMaker";

    private final AppHost host;
    final String game;
    final int roomPosition;
    private int counter = -1;
    private String lastDealSeen = "";

    OtherPlayer(AppHost host, String gameId, int roomPosition) {
        this.host = host;
        this.game = GAMES + "/" + gameId;
        this.roomPosition = roomPosition;
    }

    /** Play, then Online: the sign-in screen answered if it comes, the online play modes in front. */
    static void openOnline(AppHost host) throws Exception {
        // Play, then the online button; the play modes dialog is already in front when the account
        // is signed in.
        host.command("click giocaDaSoloButton");
        host.command("click multiPlayerButton");
        // Any other dialog is taken to be the sign-in screen, and "result" answers it.
        if (!(host.frontDialog() instanceof MultiplayerPlayModeDialog)) host.command("result");
    }

    /** The database as the server starts it: no games, the lobby free. */
    static void emptyServer(AppHost host) throws Exception {
        host.command("db " + GAMES + " null");
        host.command("db " + LOBBY + " \"none\"");
    }

    /** After an online test: the app's match state reset and the server empty, for the next test. */
    static void leaveOnline(AppHost host) throws Exception {
        GoogleGameManager.getInstance().resetAll();
        StateGameManager.getInstance().setMultiplayer(false);
        emptyServer(host);
    }

    /** This player waits in the lobby; the user asks for a random opponent and the two are matched. */
    static OtherPlayer matchedAtRandom(AppHost host, String gameId) throws Exception {
        emptyServer(host);
        OtherPlayer other = new OtherPlayer(host, gameId, 0);
        other.waitsInLobby(1000L);
        openOnline(host);
        host.command("click avvCasualiButton");
        host.command("wait 2");
        return other;
    }

    /**
     * Reads a database value once and returns it, or null when the path holds nothing or the read
     * is cancelled, since value[0] is then never set.
     */
    static Object read(String path) {
        // A one-element array, so the anonymous listener can hand the value back.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs on the main looper; without idling it first, value[0] would still be
        // null here.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /** Lets that much time pass on the main looper. */
    static void idle(long millis) {
        // Idles in steps of 100 ms, so the time rounds up: 250 gives three steps (300 ms), and 0
        // gives none.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lucia's app searched first: its game, created at {@code time}, waits in the lobby. */
    void waitsInLobby(long time) throws Exception {
        host.command("db " + game + " {\"time\":" + time + ",\"typeMatch\":\"Con 2 giocatori\",\"readyToPlay\":0,"
                + "\"message\":\"none\",\"info\":\"Lucia_luciab_1\",\"player1\":\"Lucia_luciab_1_43_7\","
                + "\"player1Bis\":\"g15523708941256634071\"}");
        // The lobby value is "1_elnetia_" + the game's id + "_elnetia_luciab"; for gameId "g1"
        // that is "1_elnetia_g1_elnetia_luciab". PushInvitationTest takes the id back as field [1]
        // of a split on "_elnetia_".
        host.command("db " + LOBBY + " \"1_elnetia_" + game.substring(GAMES.length() + 1) + "_elnetia_luciab\"");
    }

    /** A message of Lucia's app: her room position, her next counter, her names, the codes. */
    void says(String codes) throws Exception {
        // The counter starts at -1, so the first message carries 0 and each later one the next
        // number.
        counter++;
        // For room 0, the first says("g*") writes "0*0*Lucia*luciab=g*".
        host.command("db " + game + "/message \"" + roomPosition + "*" + counter + "*Lucia*luciab=" + codes + "\"");
    }

    /** Lucia plays the first card of her hand. */
    String playsACard() throws Exception {
        // Player 0 is the top hand, the one this player plays.
        for (CardGame card : StateGameManager.getInstance().getPlayer((byte) 0).getCards()) {
            if (card != null) {
                says("b*" + card.getSymbol() + ";" + card.getSeed());
                return card.getSymbol() + "" + (char) card.getSeed();
            }
        }
        throw new AssertionError("Lucia has no card");
    }

    /** The card this app's player would play now by a tap, or null while none can be tapped. */
    View tappableCard() {
        for (CardGame card : StateGameManager.getInstance().getPlayer((byte) 1).getCards()) {
            if (card == null) continue;
            try {
                View view = host.find(card.getSymbol() + "" + (char) card.getSeed(), true);
                if (view.isClickable() && view.hasOnClickListeners()) return view;
            } catch (IllegalArgumentException notShown) {
                // still coming from the deck
            }
        }
        return null;
    }

    /** The last message this app wrote, when it is a new "deal done" one. */
    private boolean newDealFromThisApp() {
        Object message = read(game + "/message");
        // The path holds only the latest message, so lastDealSeen stops the same deal message of
        // the user's app from counting twice.
        if (message instanceof String && ((String) message).contains("*mario88=g*") && !message.equals(lastDealSeen)) {
            lastDealSeen = (String) message;
            return true;
        }
        return false;
    }

    /**
     * Plays the rest of the hand: this app's player taps a card, Lucia answers from her hand, and
     * after each trick the loser tells the other that the cards are dealt ("g"), as each app does.
     */
    void playTheHand() throws Exception {
        StateGameManager state = StateGameManager.getInstance();
        int dealtFor = -1;
        int playedAt = -1;
        boolean waitingForDeal = false;
        // 3000 steps of at least 200 ms each: about ten minutes of looper time before the test
        // fails.
        for (int step = 0; step < 3000; step++) {
            idle(200);
            StateGameManager.GameState game = state.getStateGame();
            if (game.isGameEnded() || !state.isMultiplayer()) {
                host.settle();
                return;
            }
            int turn = game.getIntValue("giocatore_di_turno");
            int cards = game.getIntValue("progressivo_carta");
            // An even card count above zero means a trick is complete. dealtFor makes sure each
            // trick is handled only once.
            if (cards > 0 && cards % 2 == 0 && dealtFor != cards) {
                // a trick is over: the loser deals and says so
                if (turn == 1 && !GoogleGameManager.getInstance().isReady()) {
                    idle(1500);
                    says("g*");
                    dealtFor = cards;
                } else if (turn == 0) {
                    // Lucia took the trick: she must wait for this app's "g" message before she
                    // plays.
                    waitingForDeal = true;
                    dealtFor = cards;
                }
            }
            if (waitingForDeal && newDealFromThisApp()) waitingForDeal = false;
            // playedAt keeps each player to one card per card count; the count moves on once the
            // card is in.
            if (turn == 0 && !waitingForDeal && playedAt != cards) {
                idle(500);
                playsACard();
                playedAt = cards;
            } else if (turn == 1 && playedAt != cards) {
                View card = tappableCard();
                if (card != null) {
                    card.performClick();
                    playedAt = cards;
                }
            }
            // Settles every tenth step, about every two seconds of looper time.
            if (step % 10 == 0) host.settle();
        }
        fail("the hand did not end");
    }
}
