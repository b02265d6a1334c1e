/*
 * Plays one looping background track through a single MediaPlayer owned by a process-wide
 * singleton. setMusicPlaying creates the player on first use, applies a fixed low volume and
 * starts or pauses it. release frees the player and drops the singleton so the next getInstance
 * builds a fresh one.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class BackgroundMusicManager {

    private static BackgroundMusicManager instance;

    public static synchronized BackgroundMusicManager getInstance() {
        if (instance == null)
            instance = new BackgroundMusicManager();

        return instance;
    }

    private MediaPlayer mMediaPlayer = null;

    private BackgroundMusicManager() {
    }

    /**
     * A null context leaves no player; MediaPlayer.create returns null when it fails, so looping
     * is set only on a real player.
     */
    private void createMediaPlayer(Context context) {
        if (context == null)
            return;

        try {
            mMediaPlayer = MediaPlayer.create(context, R.raw.inside_game);
            if (mMediaPlayer != null)
                mMediaPlayer.setLooping(true);
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BackgroundMusicManager createMediaPlayer");
            ex.printStackTrace();
        }
    }

    /**
     * Sets the player to 0.1 on both channels, a scale applied on top of the music stream volume.
     */
    private void applyVolume(Context context) {
        try {
            if (mMediaPlayer == null || context == null)
                return;

            AudioManager audioManager = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
            audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(0.1f, 0.1f);

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BackgroundMusicManager setVolume");
            ex.printStackTrace();
        }
    }

    /**
     * Start only when stopped and pause only when playing, so repeated calls change nothing; if no
     * player could be created, isPlaying throws and the catch logs it, so nothing plays.
     */
    public void setMusicPlaying(boolean playing) {
        try {
            if (mMediaPlayer == null)
                createMediaPlayer(CustomApplication.getAppContext());

            applyVolume(CustomApplication.getAppContext());

            if (playing) {
                if (!mMediaPlayer.isPlaying())
                    mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BackgroundMusicManager musicaDiSottofondo");
            ex.printStackTrace();
        }
    }

    /**
     * Stops before releasing; the singleton is cleared on both the normal and the exception path,
     * so a later getInstance always starts over.
     */
    public void release() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            instance = null;
        } catch (Exception ex) {
            instance = null;
            Log.e("Elnetia", "Exception BackgroundMusicManager release");
            ex.printStackTrace();
        }
    }
}
