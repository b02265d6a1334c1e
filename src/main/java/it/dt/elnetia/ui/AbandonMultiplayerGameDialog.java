/*
 * Asks whether to leave the online game and passes the answer to
 * MainActivity.abandonMultiplayerGame: true for the first (yes) button, false for the second.
 * Unlike the save dialog, back cancels it, which closes it without calling the activity; outside
 * touches are still ignored. detachActivity drops the activity reference; a click after that
 * throws inside the try, is caught, and the dialog still dismisses.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class AbandonMultiplayerGameDialog extends Dialog implements View.OnClickListener {
    private MainActivity mainActivity;

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;

    public AbandonMultiplayerGameDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            mainActivity = pContext;

            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.leave_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(pContext.getResources().getString(R.string.leave_game_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            yesButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(pContext.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);

            noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(pContext.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            // Back therefore closes the dialog with no call to abandonMultiplayerGame, which
            // leaves the game as it is.
            setCancelable(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        try {
            if (v instanceof CustomButton) {
                // The id comparison alone decides the flag, so the second button and any other
                // CustomButton give false.
                mainActivity.abandonMultiplayerGame((v.getId() == R.id.firstButtonCustomDialog) );
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Runs after the try, so the dialog closes whatever the activity did or threw.
        dismiss();
    }

    /**
     * Releases the reference to the activity.
     */
    public void detachActivity() {
        mainActivity = null;
    }
}
