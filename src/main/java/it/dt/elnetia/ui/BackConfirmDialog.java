/*
 * One-button attention dialog for SettingsActivity about changed settings. Its OK button calls the
 * activity's onBackPressed and then dismisses. The second button of custom_dialog is never looked
 * up here, so its visibility comes from the layout. Back and outside touches do not close it, so
 * OK is the way out.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class BackConfirmDialog extends Dialog implements View.OnClickListener {

    private SettingsActivity activity;

    public BackConfirmDialog(final SettingsActivity context) {
        super(context);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            activity = context;

            CustomTextView titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(context.getResources().getString(R.string.attention_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            CustomTextView messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.change_settings_dialog_message));
            messageView.setVisibility(View.VISIBLE);
            CustomButton button = findViewById(R.id.firstButtonCustomDialog);
            button.setText(context.getResources().getString(R.string.ok_button_dialog));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // onBackPressed runs before dismiss, so the activity's back handling happens while
            // this dialog is still showing.
            if (view instanceof CustomButton)
                this.activity.onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed after the try, so the dialog closes even if onBackPressed throws.
        dismiss();
    }
}
