/*
 * Yes/no dialog over MainActivity, built on the shared custom_dialog layout, that passes the
 * answer to MainActivity.saveGameInProgress. The first button passes true and the second passes
 * false. Back and outside touches do not close it, so the user answers through a button.
 * clearActivity drops the activity reference; a click after that throws inside the try, the
 * exception is caught, and the dialog still dismisses.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class AbandonGameDialog extends Dialog implements View.OnClickListener {

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;
    private MainActivity activity;


    public AbandonGameDialog(final MainActivity context) {
        super(context);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            activity = context;

            titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.leave_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.save_dialog_message));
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
        this.activity = null;
    }

    @Override
    public void onClick(final View view) {
        try {
            // The id comparison alone decides the flag, so any CustomButton other than the first
            // passes false.
            if (view instanceof CustomButton)
                this.activity.saveGameInProgress(view.getId() == R.id.firstButtonCustomDialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed after the try, so the dialog closes even when saveGameInProgress throws.
        dismiss();
    }
}
