package it.dt.elnetia.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Job 9: the background music plays on the board and pauses in the menu; playing a card plays
 * its sound, unless the sound is switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

    private final AppHost host = new AppHost();
    /**
     * Filled by the media player create listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Whether one of the app's media players (the background music) is playing. */
    static boolean musicPlaying(List<MediaPlayer> players) {
        for (MediaPlayer player : players) {
            try {
                if (player.isPlaying()) return true;
            } catch (IllegalStateException released) {
                // a released player plays nothing
            }
        }
        return false;
    }

    /** The face-up cards in the lower third of the screen: the user's hand. */
    static void hand(View view, List<BoardGameFragment.PlayingCardView> cards, int top) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect)) return;
        if (view instanceof BoardGameFragment.PlayingCardView && rect.top > top
                && ((BoardGameFragment.PlayingCardView) view).getDrawable() instanceof BitmapDrawable) {
            cards.add((BoardGameFragment.PlayingCardView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) hand(((ViewGroup) view).getChildAt(i), cards, top);
        }
    }

    /** Plays the first card of the user's hand when it is the user's turn, and lets the trick run. */
    private void playCard() throws Exception {
        // Gives the opponent time to play, so it is the user's turn.
        host.command("wait 2");
        View decor = host.front().getWindow().getDecorView();
        List<BoardGameFragment.PlayingCardView> cards = new ArrayList<>();
        // For a decor 2673 px high (891dp at xxhdpi) the hand starts below 1782.
        hand(decor, cards, decor.getHeight() * 2 / 3);
        assertFalse(cards.isEmpty());
        BoardGameFragment.PlayingCardView card = cards.get(0);
        // A card is clicked by its text: the symbol followed by its seed as a character.
        host.command("click \"" + card.getSymbol() + (char) card.getSeed() + "\"");
        host.command("wait 2");
    }

    @Test
    public void musicOnTheBoardAndCardSounds() throws Exception {
        SettingsTest.consentGiven();
        BackgroundMusicManager.getInstance().release();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.start();
        // the samples that the app loads, which the host reports loaded as the phone does
        Field poolField = MainActivity.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(host.front());
        assertNotNull(pool);
        ShadowSoundPool sounds = shadowOf(pool);
        assertFalse(musicPlaying(players));

        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        assertTrue(musicPlaying(players));
        // Cleared so that only the sounds of the next card count.
        sounds.clearPlayed();
        playCard();
        assertTrue(sounds.wasResourcePlayed(R.raw.flipcard));

        // sound off in the fast settings: the next card is silent, the music goes on
        host.command("click opzioniRapideImageButton");
        host.command("click audioSettingsButton");
        host.command("click closeButtonCustomDialog");
        sounds.clearPlayed();
        playCard();
        assertFalse(sounds.wasResourcePlayed(R.raw.flipcard));
        assertTrue(musicPlaying(players));

        // leaving the game for the menu pauses the music
        host.command("back");
        // Confirms leaving the game.
        host.command("click firstButtonCustomDialog");
        assertNotNull(host.find("giocaDaSoloButton", false));
        assertFalse(musicPlaying(players));
    }
}
