/*
 * Warns that Google Play Games is unavailable and offers continue and cancel buttons on the shared
 * custom_dialog layout. Both buttons report to onClick. Continue passes index 27 to the activity's
 * onIndexSelected, cancel does nothing more, and either one then closes the dialog. Since it is
 * neither cancelable nor closed by outside touches, the user can close it only with a button.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class PlayGamesUnavailableDialog extends Dialog implements View.OnClickListener {
    private MainActivity mainActivity;

    public PlayGamesUnavailableDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            mainActivity = pContext;

            CustomTextView title = (CustomTextView) findViewById(R.id.titleCustomDialog);
            title.setText(pContext.getResources().getString(R.string.attention_dialog_title));
            title.setVisibility(View.VISIBLE);

            CustomTextView messaggio = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messaggio.setText(pContext.getResources().getString(R.string.message_google_play_games_not_available_dialog));
            messaggio.setVisibility(View.VISIBLE);

            CustomButton buttonContinua = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            buttonContinua.setText(pContext.getResources().getString(R.string.continua_button_dialog));
            buttonContinua.setVisibility(View.VISIBLE);
            buttonContinua.setOnClickListener(this);

            CustomButton buttonAnnulla = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            buttonAnnulla.setText(pContext.getResources().getString(R.string.annulla_button_dialog));
            buttonAnnulla.setVisibility(View.VISIBLE);
            buttonAnnulla.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            // The back key is disabled as well, so the user must choose one of the two buttons.
            setCancelable(false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        try {
            // The null check guards the id lookup. The cancel button and any other view skip
            // straight to dismiss.
            if ((v != null) && (v.getId() == R.id.firstButtonCustomDialog)) {
                if (mainActivity != null) {
                    mainActivity.onIndexSelected(27);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // dismiss sits outside the try, so the dialog closes even when onIndexSelected throws.
        dismiss();
    }
}
