/*
 * Asks, with the inactivity-time texts, whether to continue the online game. Yes calls
 * MainActivity.continueGameWithAndroid and no calls abandonMultiplayerGameAsSecond. Back and
 * outside touches do not close it, so one of the two buttons settles it. clearActivity drops the
 * activity reference, and a later click then calls nothing because onClick checks for null; it
 * only dismisses.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class InactivityDialog extends Dialog implements View.OnClickListener {

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;
    private MainActivity activity;

    public InactivityDialog(final MainActivity context) {
        super(context);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            activity = context;

            titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.continue_game_inactivity_time_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.continue_game_inactivity_time_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            yesButton = findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(context.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);

            noButton = findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(context.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearActivity() {
        activity = null;
    }


    @Override
    public void onClick(final View view) {
        try {
            // After clearActivity neither action runs, but the dialog still closes below.
            if (activity != null)
                if (view.getId() == R.id.firstButtonCustomDialog)
                    activity.continueGameWithAndroid();
                else
                    activity.abandonMultiplayerGameAsSecond();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try, so the dialog closes even when the activity call throws.
        dismiss();
    }
}
