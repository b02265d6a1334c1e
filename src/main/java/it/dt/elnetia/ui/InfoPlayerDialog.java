/*
 * Displays profile details of either the local signed-in player or the multiplayer opponent in one
 * reusable dialog. The plain show() is overridden to do nothing, so the dialog appears only
 * through showPlayer. That method first fills the title, photo and name views for the requested
 * position and then calls the base show. The opponentId field links showPlayer to the profile
 * button's listener: it is set when an opponent is shown and cleared for the local player. When
 * the required data is missing, showPlayer returns without displaying anything.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;

import app.elnetia.state.StateGameManager.GameState;
import app.multiplayer.GoogleGameManager;
import app.board.DebugLog;

public class InfoPlayerDialog extends Dialog implements View.OnClickListener {
    private MainActivity mainActivity;
    /**
     * Participant id read by the profile button at click time. It is empty while the local player
     * is shown, and may be null if the participant reports none.
     */
    private String opponentId = "";

    private CustomTextView titleView;
    private ImageView photoView;
    private TextView nameView;
    private TextView displayNameView;
    private CustomButton profileButton;
    private CustomButton closeButton;

    public InfoPlayerDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_player_dialog);

            mainActivity = pContext;

            titleView = (CustomTextView) findViewById(R.id.titleInfoPlayerDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.titleSfidanteInfoPlayerDialog));
            titleView.setVisibility(View.VISIBLE);

            photoView = (ImageView) findViewById(R.id.imageInfoPlayerDialog);
            nameView = (TextView) findViewById(R.id.nameInfoPlayerDialog);
            displayNameView = (TextView) findViewById(R.id.displayNameInfoPlayerDialog);
            profileButton = (CustomButton) findViewById(R.id.visualizzatProfiloPlayGiochiButtonUtenteDialog);
            // The listener reads opponentId when clicked, not when created, so it targets the
            // player from the latest showPlayer call.
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    GoogleGameManager.getInstance().showPlayerProfile(opponentId);
                }
            });
            closeButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            closeButton.setText(pContext.getResources().getString(R.string.chiudi_opzioni_veloci_button));
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void show() {
        // Do nothing
    }

    /**
     * Shows the local player's info (position 1) or the opponent's.
     *
     * @param pPosition a byte.
     */
    public void showPlayer(final byte pPosition) {
        try {
            // The participant is looked up before branching, although only the opponent branch
            // uses it.
            final GoogleGameManager.Participant participantMultiplayer = GoogleGameManager.getInstance().getParticipant(pPosition);

            if (pPosition == 1) {
                // Without a signed-in account nothing is filled in and the dialog is not shown.
                if (!GoogleGameManager.getInstance().hasSignedInAccount()) {
                    return;
                }

                titleView.setText(" " + mainActivity.getResources().getString(R.string.titleGiocatoreBottomInfoPlayerDialog));

                DebugLog.logInfo("InfoPalyerDialog show getUriPhotoUser" + GoogleGameManager.getInstance().getPhotoUriByPosition(1));
                // The local photo is loaded by the Play Services ImageManager from the URI for
                // position 1.
                ImageManager.create(getContext()).loadImage(photoView, GoogleGameManager.getInstance().getPhotoUriByPosition(1));
                // Null names become empty strings; the name keeps a leading space, the display
                // name does not.
                nameView.setText(" " + ((GoogleGameManager.getInstance().getNameUserPlayer() != null) ? GoogleGameManager.getInstance().getNameUserPlayer() : ""));
                displayNameView.setText((GoogleGameManager.getInstance().getDisplayNameUserPlayer() != null) ? GoogleGameManager.getInstance().getDisplayNameUserPlayer() : "");
                opponentId = "";
                // Clearing opponentId and hiding the profile button keeps a previous opponent's
                // profile from being opened while the local player is shown.
                profileButton.setVisibility(View.GONE);
            }
            else {
                // The opponent is shown only when a participant exists and the multiplayer-start
                // flag in the game state is true.
                if ((participantMultiplayer == null) ||
                    !GameState.getInstance().getBoolValue("inizio_partita_multiplayer")) {
                    return;
                }

                titleView.setText(" " + mainActivity.getResources().getString(R.string.titleSfidanteInfoPlayerDialog));

                DebugLog.logInfo("InfoPalyerDialog show participantMultiplayer.getImage()" + participantMultiplayer.getPhotoUri());
                // The opponent's photo URI is only logged; the view shows the app launcher icon
                // instead.
                photoView.setImageResource(R.drawable.ic_launcher);

                nameView.setText(" " + ((participantMultiplayer.getName() != null && !participantMultiplayer.getName().equals("")) ? participantMultiplayer.getName() : ""));
                displayNameView.setText((participantMultiplayer.getDisplayName() != null &&
                                         !participantMultiplayer.getDisplayName().equals("")) ?
                                        participantMultiplayer.getDisplayName() : "");

                opponentId = participantMultiplayer.getParticipantId();
                // The profile button is visible only for a non-null, non-empty id; for example, an
                // id of "" hides it.
                profileButton.setVisibility(((opponentId != null) && !opponentId.equals("")) ?
                                            View.VISIBLE : View.GONE);
            }

            // Reached only when every view was filled. An exception above skips this call, leaving
            // the dialog hidden.
            super.show();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
