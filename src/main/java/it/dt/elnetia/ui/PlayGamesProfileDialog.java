/*
 * Shows an informational message about viewing the Play Games profile, using the shared two-button
 * custom dialog layout with only the OK button visible. The second button is hidden yet still
 * wired to the same handler, and every click simply dismisses. Setup runs once in the constructor;
 * any exception there is printed, leaving the later views unset.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class PlayGamesProfileDialog extends Dialog implements View.OnClickListener {
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton okButton;
    private CustomButton noButton;

    public PlayGamesProfileDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.profilo_play_giochi_button));
            titleView.setVisibility(View.VISIBLE);

            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(pContext.getResources().getString(R.string.info_visualizza_profilo_play_giochi_messaggio));
            messageView.setVisibility(View.VISIBLE);

            okButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            okButton.setText(pContext.getResources().getString(R.string.ok_button_dialog));
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);

            noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(pContext.getResources().getString(R.string.no_button_dialog));
            // GONE removes the second button from the layout, leaving OK alone; its listener is
            // still attached.
            noButton.setVisibility(View.GONE);
            noButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            // The back key cancels; outside taps are ignored.
            setCancelable(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; neither starts any further action.
        dismiss();
    }

    public void detach() {

    }
}
