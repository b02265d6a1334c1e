/*
 * Builds the next-hand notice on the shared custom_dialog layout with a title, a message and a
 * single OK button whose click only dismisses it. The constructor stores the activity in a field,
 * and clearActivity sets that field back to null. The back key can close the dialog, but a touch
 * outside cannot.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * One-button notice of the next hand (popup 1); OK and back only close it.
 */
public class NextHandDialog extends Dialog implements View.OnClickListener {

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton okButton;
    private MainActivity activity;

    public NextHandDialog(final MainActivity context) {
        super(context);

        // Errors while building the views are printed and swallowed. Later steps, such as
        // registering the listener or setting up the window, are then skipped.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            activity = context;

            titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.next_hand_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.next_hand_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            okButton = findViewById(R.id.firstButtonCustomDialog);
            okButton.setText(context.getResources().getString(R.string.ok_button_dialog));
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);

            // Only OK is shown.
            findViewById(R.id.secondButtonCustomDialog).setVisibility(View.GONE);

            // The transparent window background leaves only the layout's views visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With these two settings the back key cancels the dialog, while taps outside it are
            // ignored.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearActivity() {
        this.activity = null;
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
