/*
 * Offers sign-in to Google Play Games with yes and no buttons on the shared custom_dialog layout.
 * Yes asks GoogleGameManager to launch its sign-in intent with false, and either button then
 * dismisses the dialog. The back key or a touch outside also closes it, without starting sign-in.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import app.multiplayer.GoogleGameManager;

public class SignInDialog extends Dialog implements View.OnClickListener {

    private CustomButton noButton;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;


    public SignInDialog(final MainActivity context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.sign_in_google_play_games_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.login_google_play_games_message_dialog));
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
            // Unlike the other dialogs here, a touch outside cancels this one.
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset() {

    }


    @Override
    public void onClick(final View view) {
        try {
            // Only the first button starts sign-in. dismiss sits outside the try, so the dialog
            // closes even if launching throws.
            if (view.getId() == R.id.firstButtonCustomDialog)
                GoogleGameManager.getInstance().launchSignInIntent(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismiss();
    }
}
