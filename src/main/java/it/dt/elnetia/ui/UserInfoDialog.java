/*
 * Profile dialog for the signed-in Google player, showing the avatar, names, game level, earned
 * points and progress toward the next level. When an account is signed in, show() fills these
 * views via fillUserInfo(); otherwise it hides the avatar, level and profile sections. Button
 * clicks either hand off to popups on the owning MainActivity, which keeps the dialog open, or
 * close it. detach() clears the activity, so that clicks then fall back to a direct sign-out or do
 * nothing.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;

import app.board.DebugLog;
import app.elnetia.state.GameSettings;
import app.multiplayer.GoogleGameManager;

public class UserInfoDialog extends Dialog implements android.view.View.OnClickListener {

    // INFO UTENTE
    private MainActivity activity;
    private ImageView avatarView;
    /**
     * Text views for the account names, the level, the earned points, and the labels around the
     * progress bar (current level, next level, points still needed).
     */
    private TextView nameView, displayNameView, levelView, pointsView, levelProgressView, nextLevelView, pointsToNextLevelView;
    private ProgressBar progressBar;
    private CustomButton visitProfileButton;
    /**
     * Row containers toggled as groups: the avatar with the name, the level values and the level
     * labels.
     */
    private LinearLayout avatarNameLayout, levelLayout, levelLabelLayout;


    public UserInfoDialog(final MainActivity context) {
        super(context);

        try {

            // Include utente_dialog.xml file
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.utente_dialog);
            activity = context;

            avatarView = (ImageView) findViewById(R.id.imageInfoUtenteDialog);
            nameView = (TextView) findViewById(R.id.nameInfoUtenteDialog);
            displayNameView = (TextView) findViewById(R.id.displayNameInfoUtenteDialog);
            levelView = (TextView) findViewById(R.id.livelloInfoUtenteDialog);
            pointsView = (TextView) findViewById(R.id.puntiInfoUtenteDialog);
            levelProgressView = (TextView) findViewById(R.id.livelloProgressBarInfoUtenteDialog);
            nextLevelView = (TextView) findViewById(R.id.livelloSuccessivoProgressBarInfoUtenteDialog);
            pointsToNextLevelView = (TextView) findViewById(R.id.puntiPerIlLivelloSuccessivoProgressBarInfoUtenteDialog);
            progressBar = (ProgressBar) findViewById(R.id.progressBarInfoUtenteDialog);
            ((CustomButton) findViewById(R.id.infoProfiloUtenteButtonCustomDialog)).setOnClickListener(this);
            ((CustomButton) findViewById(R.id.logoutProfiloUtenteButtonCustomDialog)).setOnClickListener(this);
            ((CustomButton) findViewById(R.id.closeProfiloUtenteButtonCustomDialog)).setOnClickListener(this);

			visitProfileButton = (CustomButton) findViewById(R.id.visualizzatProfiloPlayGiochiButton);
			visitProfileButton.setOnClickListener(this);

            avatarNameLayout = (LinearLayout) findViewById(R.id.imageNameInfoUtenteLinearLayout);
            levelLayout = (LinearLayout) findViewById(R.id.livelloInfoUtenteLinearLayout);
			levelLabelLayout = (LinearLayout) findViewById(R.id.livelloInfoUtenteLabelLinearLayout);

            // The transparent background lets the layout draw its own frame. Outside touches do
            // not close the dialog; the back key does.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(true);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void detach() {
        activity = null;
    }

    /**
     * Reads account data from GoogleGameManager and level data from GameSettings. It does nothing
     * when no account is signed in, and any exception is only printed.
     */
    public void fillUserInfo() {
        try {
            DebugLog.logInfo("UtenteDialog setInfoUtente isSignedIn? " + GoogleGameManager.getInstance().hasSignedInAccount());

            if (GoogleGameManager.getInstance().hasSignedInAccount()) {
                // The avatar is loaded asynchronously from the player's photo URI and fixed at 200
                // by 200 pixels; requestLayout applies the new size.
                ImageManager.create(this.getContext()).loadImage(avatarView, GoogleGameManager.getInstance().getPhotoUriUser());
                ((LinearLayout.LayoutParams) avatarView.getLayoutParams()).width = 200;
                ((LinearLayout.LayoutParams) avatarView.getLayoutParams()).height = 200;
                avatarView.requestLayout();
                
                // Null names become empty strings, so setText never receives null.
                nameView.setText(GoogleGameManager.getInstance().getNameUserPlayer() != null ? GoogleGameManager.getInstance().getNameUserPlayer() : "");
				displayNameView.setText(GoogleGameManager.getInstance().getDisplayNameUserPlayer() != null ? GoogleGameManager.getInstance().getDisplayNameUserPlayer() : "");
                DebugLog.logInfo("UtenteDialog setInfoUtente nameInfoUtenteDialog: " + nameView.getText());
				DebugLog.logInfo("UtenteDialog setInfoUtente displayNameInfoUtenteDialog: " + displayNameView.getText());

                avatarNameLayout.setVisibility(View.VISIBLE);
				visitProfileButton.setVisibility(View.VISIBLE);
				displayNameView.setVisibility(View.VISIBLE);

				// Se livello < 0 non visualizzo sezione livello di gioco
				int level = GameSettings.getInstance().getLivello();

                DebugLog.logInfo("UtenteDialog setInfoUtente livello: " + level);

				// A negative level hides both level rows. For example, level 3 shows 3 in the
				// level fields and 4 as the next level, while level -1 hides those rows.
				levelLabelLayout.setVisibility(level < 0 ? View.GONE : View.VISIBLE);
				levelLayout.setVisibility(level < 0 ? View.GONE : View.VISIBLE);
                levelView.setText("" + level);

                levelProgressView.setText("" + level);
                nextLevelView.setText("" + (level + 1));

                pointsView.setText("" + GameSettings.getInstance().getPuntiGuadagnati());
				// The points needed get a fixed text suffix, and the bar takes the GameSettings
				// percentage directly as its progress.
				pointsToNextLevelView.setText(GameSettings.getInstance().getPuntiPerCompletareIlLivello() + " punti");

				progressBar.setProgress(GameSettings.getInstance().getPercentuale());
            }

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View v) {
		// With an attached activity, logout delegates to popup 15 and keeps this dialog open.
		// Without one, it signs out directly and then dismisses.
		if (v.getId() == R.id.logoutProfiloUtenteButtonCustomDialog) {
        	if (activity != null) {
                activity.showPopup(15);
                return;
            } else {
                GoogleGameManager.getInstance().signOut();
            }
        } else if (v.getId() == R.id.visualizzatProfiloPlayGiochiButton) {
			// The profile and info buttons only open popups 18 and 17 and never dismiss; after
			// detach() they do nothing.
			if (activity != null) {
				activity.showPopup(18);
			}
			return;
		} else if (v.getId() == R.id.infoProfiloUtenteButtonCustomDialog) {
			if (activity != null) {
				activity.showPopup(17);
			}
			return;
        }
        // Reached by the close button, the detached logout path and any other id.
        dismiss();
    }

    @Override
	public void show() {
        try {
			DebugLog.logInfo("UtenteDialog show isSignedIn? " + GoogleGameManager.getInstance().hasSignedInAccount());

            // When signed out, the profile sections are hidden. super.show() runs even if this
            // block throws.
            if (GoogleGameManager.getInstance().hasSignedInAccount()) {
                fillUserInfo();
            } else {
                avatarNameLayout.setVisibility(View.GONE);
                levelLayout.setVisibility(View.GONE);
				visitProfileButton.setVisibility(View.GONE);
				displayNameView.setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		super.show();
	}
}
