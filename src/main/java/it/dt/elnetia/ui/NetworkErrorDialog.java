/*
 * Builds a one-button notice on the shared custom_dialog layout, pairing the no-revenge
 * multiplayer title with the no-internet message. The constructor fills the views and makes this
 * dialog the click listener for both buttons. onClick closes the dialog whichever button was
 * pressed. The back key can close it, but a touch outside cannot.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class NetworkErrorDialog extends Dialog implements View.OnClickListener {
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton okButton;
    private CustomButton noButton;

    public NetworkErrorDialog(final MainActivity pContext) {
        super(pContext);
        // Any failure while finding or filling a view is printed and swallowed. The dialog is
        // still constructed, but every step after the failing one is skipped.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            // The leading space offsets the title text from the start of its view.
            titleView.setText(" " + pContext.getResources().getString(R.string.no_revenge_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(pContext.getResources().getString(R.string.no_internet_signal_game_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            okButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            okButton.setText(pContext.getResources().getString(R.string.ok_button_dialog));
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);

            noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(pContext.getResources().getString(R.string.no_button_dialog));
            // The second button keeps its text and listener but is hidden, so only OK can be
            // pressed.
            noButton.setVisibility(View.GONE);
            noButton.setOnClickListener(this);

            // Replaces the window's default background with a transparent one, so only the
            // layout's own views are drawn.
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
        dismiss();
    }

    public void detach() {

    }
}
