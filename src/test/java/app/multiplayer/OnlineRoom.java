package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.MainActivity;

/**
 * Test support for the online rules: starts the app, signs the device's account in (the stand-in
 * account mario88), and has it join, by the random-match lobby, a game that luciab's app created.
 * The database is the stand-in's, written here as the other app and the server would.
 */
final class OnlineRoom {

    /**
     * These are process singletons, shared by every test in the run; close() resets them.
     */
    final GoogleGameManager manager = GoogleGameManager.getInstance();
    final StateGameManager game = StateGameManager.getInstance();
    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The database node names the app uses for the lobby and for the games.
     */
    final DatabaseReference lobby = database.getReference("briscolaA2MMatchMaker");
    final DatabaseReference games = database.getReference("briscola0Games");

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that much time pass on the main looper (timers, animations). */
    static void idleFor(long millis) {
        // Time passes in 100 ms steps, so timers due in between run in order; the total rounds up
        // to a multiple of 100 (250 gives 300).
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static Object read(DatabaseReference reference) {
        // An array, so the anonymous listener can store the value.
        final Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback runs on the main looper; null when the node is empty or no answer came.
        idle();
        return value[0];
    }

    /** The app as the phone starts it, signed in to Play Games. */
    void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits for startup's background tasks for at most 600 × 50 ms = 30 s, then goes on
        // anyway.
        for (int i = 0; i < 600 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        idle();
        manager.requestSignIn(false);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen's intent is handed back as its own result.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        idle();
        assertEquals("mario88", manager.getDisplayNameUserPlayer());
    }

    /**
     * luciab's app has created game {@code id} (created at {@code time}) and waits in the lobby;
     * this app searches a random match and joins it, and the game starts: Lucia sits on top.
     */
    void joinLuciasGame(String id, long time) throws Exception {
        // Only game id exists afterwards, so the search can only join it.
        games.removeValue();
        games.child(id).setValue(new JSONObject("{\"time\":" + time + ",\"typeMatch\":\"Con 2 giocatori\",\"readyToPlay\":0,"
                + "\"message\":\"none\",\"info\":\"Lucia_luciab_1\"}"));
        // Count 1 and Lucia's display name, matching the single info entry.
        lobby.setValue("1_elnetia_" + id + "_elnetia_luciab");
        idle();
        manager.setPlayerCountMode(0);
        manager.startSession(true, "");
        // A full second lets the match start on the looper's timers.
        idleFor(1000);
        assertTrue("the game has started", game.isMultiplayer() && game.getStateGame().getBoolValue("inizio_partita_multiplayer"));
        // Lucia has seat 0, so this app has seat 1.
        assertEquals("Lucia", manager.getParticipant((byte) 0).getName());
    }

    /** Leaves everything as a fresh start finds it. */
    void close() {
        // The shared state is reset first, then the database nodes are put back to an empty lobby.
        manager.resetAll();
        game.setMultiplayer(false);
        manager.signOut();
        games.removeValue();
        lobby.setValue("none");
        idle();
    }
}
