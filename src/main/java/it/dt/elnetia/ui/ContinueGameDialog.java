/*
 * Asks the player, in a yes/no dialog that cannot be cancelled, whether to go on with a game,
 * forwards the answer to MainActivity and then dismisses.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class ContinueGameDialog extends Dialog implements android.view.View.OnClickListener {

    private MainActivity activity;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton firstButton;
    private CustomButton secondButton;

    /**
     * Fills the shared custom_dialog layout with title, message and two buttons that both use this
     * listener; with cancelling switched off only a button closes it. A failed lookup is caught,
     * leaving the dialog partly set up.
     */
    public ContinueGameDialog(final MainActivity context) {
        super(context);

        try {

            // Include custom_dialog.xml file
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            activity = context;

            // Set dialog title
            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.continue_game_off_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);
            // Set dialog message
            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.continue_game_off_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            firstButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            firstButton.setText(context.getResources().getString(R.string.yes_button_dialog));
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);

            secondButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            secondButton.setText(context.getResources().getString(R.string.no_button_dialog));
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(this);

            // Transparent window background so only what the layout draws is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, clicks only dismiss the dialog, so a dialog outliving its activity calls nothing
     * on it.
     */
    public void detach() {
        activity = null;
    }

    @Override
    public void onClick(final View v) {
        try {
            if (activity != null) {
                // The first button continues the game against Android; any other clicked view,
                // here the second button, abandons the multiplayer game.
                if (v.getId() == R.id.firstButtonCustomDialog) {
                    activity.continueGameWithAndroid();
                } else {
                    activity.abandonMultiplayerGameAsSecond();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Outside the try so the dialog closes even when the activity call throws.
        dismiss();
    }

}
