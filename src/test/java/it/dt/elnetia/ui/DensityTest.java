/*
 * Plays into a single-player hand at xxhdpi and records the dealt cards and the layout values
 * BitmapManager stored. It then switches the qualifiers to hdpi and restarts the activity, with
 * AsyncTask work captured in a list instead of run. While that work is held, the
 * ChangeDensityFragment must be visible and no cards may be on screen. Running the held tasks then
 * lets loading finish, and the board must come back with the same hand, density 1.5 and the board
 * width halved.
 */
package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.board.BitmapManager;
import it.dt.elnetia.ui.board.BoardGameFragment;
import it.dt.elnetia.ui.board.ChangeDensityFragment;

/**
 * Job 10: the screen density changes while a game is on the board; the next start shows the wait
 * screen while the state loads and the sizes are measured again, then the same board and hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DensityTest {

    private final AppHost host = new AppHost();

    /**
     * Names each card by its symbol and its seed as a char; the TreeSet makes the before-and-after
     * comparison ignore card order.
     */
    private Set<String> hand() {
        View decor = host.front().getWindow().getDecorView();
        List<BoardGameFragment.PlayingCardView> cards = new ArrayList<>();
        SoundTest.hand(decor, cards, decor.getHeight() * 2 / 3);
        Set<String> names = new TreeSet<>();
        for (BoardGameFragment.PlayingCardView card : cards) names.add(card.getSymbol() + "" + (char) card.getSeed());
        return names;
    }

    @Test
    public void waitScreenThenTheSameBoard() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        host.command("wait 2");
        Set<String> before = hand();
        assertEquals(3, before.size());
        SharedPreferences layout = RuntimeEnvironment.getApplication().getSharedPreferences(BitmapManager.dataLayoutKey, Context.MODE_PRIVATE);
        // xxhdpi is density 3.0, which the first start is expected to have stored.
        assertEquals(3.0f, layout.getFloat(BitmapManager.densityScreenKey, 0f), 0f);
        int width = layout.getInt(BitmapManager.widthLayoutBoardKey, 0);

        // xxhdpi to hdpi; the loading task is held so that the wait screen can be seen
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-hdpi");
        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask submitted goes into held instead of running, so the restart
        // stops at the wait screen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            host.command("restart");
        } finally {
            // Restored in finally so that later tasks, and later tests, run normally even if the
            // restart throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        MainActivity main = (MainActivity) host.front();
        // The wait screen is looked up under the tag "12" and must be a ChangeDensityFragment.
        Fragment wait = main.getSupportFragmentManager().findFragmentByTag("12");
        assertTrue(wait instanceof ChangeDensityFragment && wait.isVisible());
        assertTrue(hand().isEmpty());
        // Runs the captured loading work now, in submission order, on the serial executor.
        for (Runnable task : held) AsyncTask.SERIAL_EXECUTOR.execute(task);
        host.command("wait 1");

        assertFalse(wait.isVisible());
        Fragment board = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(board instanceof BoardGameFragment && board.isVisible());
        assertEquals(before, hand());
        assertNotNull(host.find("34", true));
        assertEquals(1.5f, layout.getFloat(BitmapManager.densityScreenKey, 0f), 0f);
        // 1.5 over 3.0 halves the stored width; with integer division an odd width such as 1233 is
        // expected as 616.
        assertEquals(width / 2, layout.getInt(BitmapManager.widthLayoutBoardKey, 0));
    }
}
