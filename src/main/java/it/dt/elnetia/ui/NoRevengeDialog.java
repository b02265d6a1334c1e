/*
 * Shows a one-button notice in the shared custom dialog layout, telling the player that a
 * multiplayer rematch will not happen. Whether the player presses OK or cancels with the back key,
 * the rematch flag in StateGameManager is set to false before the dialog closes.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import app.elnetia.state.StateGameManager;

public class NoRevengeDialog extends Dialog implements View.OnClickListener {

    private CustomTextView title=null;
    private CustomTextView message=null;
    private CustomButton firstButton =null;
    private CustomButton secondButton =null;

    public NoRevengeDialog(final MainActivity context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the generic custom_dialog layout: the title and message are filled and shown,
            // the first button becomes OK and the second button is hidden.
            setContentView(R.layout.custom_dialog);

            this.title = findViewById(R.id.titleCustomDialog);
            // The title text gets a leading space before the string resource.
            this.title.setText(" " + context.getResources().getString(R.string.no_revenge_multiplayer_dialog_title));
            this.title.setVisibility(View.VISIBLE);
            this.message = findViewById(R.id.messageCustomDialog);
            this.message.setText(context.getResources().getString(R.string.no_revenge_game_multiplayer_dialog_message));
            this.message.setVisibility(View.VISIBLE);
            this.firstButton = findViewById(R.id.firstButtonCustomDialog);
            this.firstButton.setText(context.getResources().getString(R.string.ok_button_dialog));
            this.firstButton.setVisibility(View.VISIBLE);
            this.firstButton.setOnClickListener(this);
            this.secondButton = findViewById(R.id.secondButtonCustomDialog);
            this.secondButton.setText(context.getResources().getString(R.string.no_button_dialog));
            this.secondButton.setVisibility(View.GONE);
            this.secondButton.setOnClickListener(this);

            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(true);

            // A back-key cancel skips onClick, so this listener clears the rematch flag on that
            // path too.
            this.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        StateGameManager.getInstance().setRematchMultiplayer(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds no activity reference, so there is nothing to release.
     */
    public void detach() {

    }

    @Override
    public void onClick(View view) {

        try{
                StateGameManager.getInstance().setRematchMultiplayer(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        this.dismiss();
    }
}
