/*
 * Confirms signing out of Google Play Games with yes and no buttons on the shared custom dialog
 * layout. Yes signs out through the main activity when one is attached, and otherwise directly
 * through the GoogleGameManager singleton. No only closes the dialog. detachActivity clears the
 * activity reference, so later confirmations take the direct path.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import app.multiplayer.GoogleGameManager;

public class LogoutDialog extends Dialog implements View.OnClickListener {
    private MainActivity mainActivity;

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;

    public LogoutDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            mainActivity = pContext;

            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.logout_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(pContext.getResources().getString(R.string.logout_google_play_games_message_dialog));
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
            // Only the first (yes) button signs out; the second falls through to dismiss.
            if (v.getId() == R.id.firstButtonCustomDialog) {
                if (mainActivity != null) {
                    // hidePopup runs before the activity's signOut, so the popup is hidden before
                    // sign-out proceeds.
                    mainActivity.hidePopup(13);

                    mainActivity.signOut();
                }
                else {
                    // Without an activity, after detachActivity, sign-out still happens through
                    // the manager directly.
                    GoogleGameManager.getInstance().signOut();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Dismissed for both buttons, and also when sign-out threw.
        dismiss();
    }

    /**
     * Releases the reference to the activity.
     */
    public void detachActivity() {
        // Drops the activity reference; the yes button keeps working through the manager fallback.
        mainActivity = null;
    }
}
