/*
 * Small settings dialog that toggles the music, sound and vibration preferences and offers a
 * Google sign-in shortcut. Each toggle reads its boolean from the default SharedPreferences and
 * writes the negation back. It also copies the new value into the static fields of
 * SettingsActivity and swaps the button icon. show() re-reads the same keys, so the icons match
 * the stored values each time the dialog opens. The sign-in row appears only while sign-in is
 * enabled and no account is signed in.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.common.SignInButton;

import app.elnetia.state.CardNames;
import app.multiplayer.GoogleGameManager;

public class FastSettingsDialog extends Dialog implements android.view.View.OnClickListener {

	private MainActivity activity;
	/**
	 * Default preferences, shared by show() and onClick() under the keys Music, Sound and
	 * Vibration.
	 */
	private SharedPreferences prefs;

	private ImageButton musicButton, audioButton, vibrationButton;
	private SignInButton signInButton;
	private LinearLayout signInLayout;

	public FastSettingsDialog(final MainActivity context) {
		super(context);

		// The title feature is requested before setContentView because Android refuses window
		// features once content is set. Any exception is printed and construction continues, so
		// fields after the failing call stay null.
		try {

			// Include fast_settings_dialog.xml file
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.fast_settings_dialog);
			activity = context;

			prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			musicButton = (ImageButton) findViewById(R.id.musicSettingsButton);
			musicButton.setOnClickListener(this);
			audioButton = (ImageButton) findViewById(R.id.audioSettingsButton);
			audioButton.setOnClickListener(this);
			vibrationButton = (ImageButton) findViewById(R.id.vibrationSettingsButton);
			vibrationButton.setOnClickListener(this);

            signInButton = (SignInButton) findViewById(R.id.signInButtonFastSettings);
            signInButton.setOnClickListener(this);
            signInButton.setColorScheme(SignInButton.COLOR_LIGHT);
            signInLayout = (LinearLayout) findViewById(R.id.signInButtonFastSettingsLinearLayout);

            final CustomButton closeButton = (CustomButton) findViewById(R.id.closeButtonCustomDialog);
			closeButton.setOnClickListener(this);

			// The transparent window background lets the layout draw its own shape. Touches
			// outside are ignored, but the back key still cancels.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);
			setCancelable(true);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the activity reference; after this, a sign-in click returns without launching or
	 * dismissing.
	 */
	public void detach() {
		activity = null;
	}

	@Override
	public void onClick(final View v) {
		try {
			if (v.getId() == R.id.musicSettingsButton) {
				// The icon shows the new state, so it is the opposite of musicOn. Example: stored
				// Music true sets the off icon, writes false and sets the music flag to false.
				final boolean musicOn = prefs.getBoolean("Music", SettingsActivity.musicDefault);
				musicButton.setImageResource(musicOn ? R.drawable.music_off_36 : R.drawable.music_on_36);
				prefs.edit().putBoolean("Music", !musicOn).commit();
                SettingsActivity.music = musicOn ? false : true;
                // Playback follows the new flag through the main activity when one exists,
                // otherwise through the music manager singleton.
                if (CustomApplication.getMainActivity() != null) {
                    CustomApplication.getMainActivity().playBackgroundMusic(SettingsActivity.music, false);
                } else {
                    BackgroundMusicManager.getInstance().setMusicPlaying(SettingsActivity.music);
                }
            } else if (v.getId() == R.id.audioSettingsButton) {
				final boolean audioOn = prefs.getBoolean("Sound", SettingsActivity.soundDefault);
				audioButton.setImageResource(audioOn ? R.drawable.sound_off_36 : R.drawable.sound_on_36);
				prefs.edit().putBoolean("Sound", !audioOn).commit();
				SettingsActivity.sound = audioOn ? false : true;
			} else if (v.getId() == R.id.vibrationSettingsButton) {
				final boolean vibrationOn = prefs.getBoolean("Vibration", SettingsActivity.vibrationDefault);
				vibrationButton.setImageResource(vibrationOn ? R.drawable.vibration_off_36 : R.drawable.vibration_on_36);
				prefs.edit().putBoolean("Vibration", !vibrationOn).commit();
				SettingsActivity.vibration = vibrationOn ? false : true;
			} else {
				// Sign-in and close both reach dismiss(); any other id returns and leaves the
				// dialog open.
				if (v.getId() == R.id.signInButtonFastSettings) {
					if (activity == null) {
						return;
					}
	                GoogleGameManager.getInstance().launchSignInIntent(true);
	            } else if (v.getId() != R.id.closeButtonCustomDialog) {
	                return;
	            }
				dismiss();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		// Icons are refreshed from preferences before showing, and exceptions are caught so
		// super.show() still runs.
		try {
			musicButton.setImageResource(prefs.getBoolean("Music", SettingsActivity.musicDefault) ? R.drawable.music_on_36 : R.drawable.music_off_36);
			audioButton.setImageResource(prefs.getBoolean("Sound", SettingsActivity.soundDefault) ? R.drawable.sound_on_36 : R.drawable.sound_off_36);
			vibrationButton.setImageResource(prefs.getBoolean("Vibration", SettingsActivity.vibrationDefault)
					? R.drawable.vibration_on_36 : R.drawable.vibration_off_36);

			// Visible only when sign-in is enabled and no account is signed in; GONE also frees
			// the row's space.
			signInLayout.setVisibility(
					CardNames.signInEnabled && !(GoogleGameManager.getInstance().hasSignedInAccount()) ? View.VISIBLE : View.GONE);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		super.show();
	}

}
