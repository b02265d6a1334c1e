/*
 * Warns that Google Play Services is unavailable and offers continue and cancel buttons on the
 * shared custom_dialog layout. Continue passes index 26 to the activity's onIndexSelected, while
 * cancel only closes the dialog. Every click logs its progress through DebugLog. Because the
 * dialog ignores both the back key and outside touches, pressing a button is the user's way to
 * close it.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import app.board.DebugLog;

public class PlayServicesUnavailableDialog extends Dialog implements View.OnClickListener {
    private MainActivity mainActivity;

    public PlayServicesUnavailableDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            mainActivity = pContext;

            CustomTextView title = (CustomTextView) findViewById(R.id.titleCustomDialog);
            title.setText(pContext.getResources().getString(R.string.attention_dialog_title));
            title.setVisibility(View.VISIBLE);

            CustomTextView messaggio = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messaggio.setText(pContext.getResources().getString(R.string.message_google_play_services_not_available_dialog));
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
            // Combined with the outside-touch setting above, neither the back key nor a tap
            // elsewhere can close the dialog.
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
            // The log shows whether a view arrived and, for continue, whether the activity was
            // still set. This reveals which check stopped index 26 from being sent.
            DebugLog.logInfo("GooglePlayServicesNotAvailableDialog onClick view != null? " + (v != null));
            if ((v != null) && (v.getId() == R.id.firstButtonCustomDialog)) {
                DebugLog.logInfo("GooglePlayServicesNotAvailableDialog onClick mainActivity != null? " + (mainActivity != null));
                if (mainActivity != null) {
                    mainActivity.onIndexSelected(26);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Runs after the try, so the dialog closes even if logging or onIndexSelected throws.
        dismiss();
    }
}
