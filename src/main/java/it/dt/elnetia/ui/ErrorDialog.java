/*
 * Notice shown over MainActivity with the no-revenge title, the declined-invite message and one
 * visible OK button; any click dismisses it. The second button gets a text and this listener but
 * is set GONE, so it cannot be clicked while hidden. Back closes it, while outside touches are
 * ignored. No activity reference is kept, which is why detach has nothing to release.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class ErrorDialog extends Dialog implements android.view.View.OnClickListener {

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton firstButton;
    private CustomButton secondButton;

    public ErrorDialog(final MainActivity context) {
        super(context);

        try {

            // Include custom_dialog.xml file
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            // Set dialog title
            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.no_revenge_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);
            // Set dialog message
            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.decline_invite_to_play_game_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            firstButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            firstButton.setText(context.getResources().getString(R.string.ok_button_dialog));
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);

            secondButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            secondButton.setText(context.getResources().getString(R.string.no_button_dialog));
            // GONE rather than INVISIBLE, so the hidden button takes no space and OK stands alone.
            secondButton.setVisibility(View.GONE);
            secondButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(true);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty because the dialog holds no reference to the activity to release.
     */
    public void detach() {

    }

    @Override
    public void onClick(final View v) {
        // Both buttons end up here, and neither calls back into the activity.
        dismiss();
    }

}
