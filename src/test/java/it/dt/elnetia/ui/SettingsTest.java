/*
 * Drives the settings screen and the board's fast settings through AppHost text commands, then
 * checks the result in three places: the static fields of SettingsActivity, the default shared
 * preferences, and the card bitmaps actually drawn. consentGiven seeds the local preferences, so
 * start goes straight to the menu; RandomMatchTest and SoundTest use it too. framed and cardsShown
 * tell the deck from a card's corner pixel. Music is checked through the media players recorded by
 * the create listener, which must be set before host.start.
 */
package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.board.BitmapManager;
import app.elnetia.state.AnimationConfig;
import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * Job 7: the settings screen (deck type, game speed, vibration, music, sound, invitation
 * notifications) and the fast settings on the board. The placeholder faces of the Piacentine deck
 * have a white frame, those of the Napoletane deck none, so a card's corner tells the deck.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Runs the app and carries out the commands; front() and frontDialog() return what is on top
     * after each command has settled.
     */
    private final AppHost host = new AppHost();
    /**
     * Every MediaPlayer created once the listener is registered at 482; SoundTest.musicPlaying
     * reads this list, and released players count as not playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * A user who already gave the consent and saw the notification prompt, with no game in the
     * core (as in a new process: the core's singletons outlive a test).
     */
    static void consentGiven() {
        // The core's singletons keep state between test classes, so any game left over from an
        // earlier test is cleared first.
        StateGameManager.getInstance().resetGame("");
        // The consent date is today's date in dd/MM/yyyy. commit() writes it synchronously, so
        // host.start reads every flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("dataPolicyConsensoSettingFlag", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .putBoolean("adsPersonalizedSettingFlag", false)
                .putBoolean("gdprLimiteEtaSettingFlag", true)
                .putBoolean("gdprLettoPrivacyTermsSettingFlag", true)
                .putBoolean("signinGooglePlayFlag", true)
                .putBoolean("pushNotificationDialogVisualizzatoSettingFlag", true)
                .commit();
    }

    /**
     * Looks only at the top-left pixel: white means the framed Piacentine placeholder, and any
     * other colour means the frameless Napoletane one.
     */
    private static boolean framed(Bitmap face) {
        return face.getPixel(0, 0) == Color.WHITE;
    }

    /**
     * Depth-first walk of the view tree. A view that is not visible, or has no on-screen rect, is
     * dropped together with all its children; only card views showing a BitmapDrawable are
     * collected.
     */
    private static void cardsShown(View view, List<BoardGameFragment.PlayingCardView> cards) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof BoardGameFragment.PlayingCardView && ((BoardGameFragment.PlayingCardView) view).getDrawable() instanceof BitmapDrawable) {
            cards.add((BoardGameFragment.PlayingCardView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cardsShown(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    @Test
    public void settingsScreenAndFastSettings() throws Exception {
        consentGiven();
        BackgroundMusicManager.getInstance().release();
        // Registered after the music manager is released and before the app starts, so the players
        // created from then on are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.start();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Baseline: before any change, the default deck's faces have no frame.
        assertFalse(framed(BitmapManager.getCardBitmap((byte) 'b', (byte) 1, SettingsActivity.typeCard)));

        host.command("click opzioniButton");
        assertTrue(host.front() instanceof SettingsActivity);

        // deck type: the card faces are loaded again from the other deck
        host.command("click \"Tipo di carte\"");
        host.command("click \"Piacentine\"");
        assertEquals("Piacentine", SettingsActivity.typeCard);
        assertEquals("Piacentine", settings.getString("TypeCard", ""));
        assertTrue(framed(BitmapManager.getCardBitmap((byte) 'b', (byte) 1, SettingsActivity.typeCard)));
        assertNotNull(host.find("Piacentine", true));

        // game speed: the highest speed gives the shortest card animation
        host.command("click \"Velocità di gioco\"");
        // Moves the speed dialog's seek bar to 100 and confirms it with button1. At 100 the card
        // animation takes 200, as asserted below.
        host.command("type seek_bar 100");
        host.command("click button1");
        assertEquals(100, SettingsActivity.speed);
        assertEquals(200, AnimationConfig.getInstance().getCardDuration());
        assertNotNull(host.find("Veloce", true));

        // Each of these four toggles starts on, so one click each leaves all of them off.
        host.command("click \"Vibrazione\"");
        host.command("click \"Musica\"");
        host.command("click \"Suoni\"");
        host.command("click \"Notifiche degli inviti\"");
        assertFalse(SettingsActivity.vibration);
        assertFalse(SettingsActivity.music);
        assertFalse(SettingsActivity.sound);
        assertFalse(SettingsActivity.notificationEnabled);
        // The fallback is true, so a false result shows the off value was really saved.
        assertFalse(settings.getBoolean("Music", true));

        host.command("back");
        assertTrue(host.front() instanceof MainActivity);

        // a game on the board: Piacentine faces, no music (switched off)
        host.command("click giocaDaSoloButton");
        host.command("click singlePlayerButton");
        // Gives the deal time to finish before the visible cards are collected.
        host.command("wait 2");
        List<BoardGameFragment.PlayingCardView> cards = new ArrayList<>();
        cardsShown(host.front().getWindow().getDecorView(), cards);
        assertTrue(cards.size() >= 3);
        for (BoardGameFragment.PlayingCardView card : cards) {
            assertTrue(framed(((BitmapDrawable) card.getDrawable()).getBitmap()));
        }
        assertFalse(SoundTest.musicPlaying(players));

        // fast settings: music starts at once, sound and vibration are switched back on
        host.command("click opzioniRapideImageButton");
        assertTrue(host.frontDialog() instanceof FastSettingsDialog);
        host.command("click musicSettingsButton");
        assertTrue(SettingsActivity.music);
        // The fallback is false here, so true shows the saved value rather than the default.
        assertTrue(settings.getBoolean("Music", false));
        assertTrue(SoundTest.musicPlaying(players));
        host.command("click audioSettingsButton");
        host.command("click vibrationSettingsButton");
        assertTrue(SettingsActivity.sound);
        assertTrue(SettingsActivity.vibration);
        assertTrue(settings.getBoolean("Sound", false) && settings.getBoolean("Vibration", false));
        // A second click on the music button turns it off again, and playback stops.
        host.command("click musicSettingsButton");
        assertFalse(SoundTest.musicPlaying(players));
        host.command("click closeButtonCustomDialog");
        assertFalse(host.frontDialog() instanceof FastSettingsDialog);
    }
}
