/*
 * Shows an attention message, taken from the gdpr preferences text resource, with a single OK
 * button that only dismisses. The MainActivity passed in serves only as the dialog context and the
 * source of resources; no reference to it is kept, so there is nothing to clear later. Back and
 * outside touches do not close it, so OK is the user's way out.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class ConsentWarningDialog extends Dialog implements View.OnClickListener {

    private CustomTextView title=null;
    private CustomTextView message=null;
    private CustomButton firstButton =null;
    private CustomButton secondButton =null;

    public ConsentWarningDialog(final MainActivity context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            this.title = findViewById(R.id.titleCustomDialog);
            this.title.setText(" " + context.getResources().getString(R.string.attention_dialog_title));
            this.title.setVisibility(View.VISIBLE);
            this.message = findViewById(R.id.messageCustomDialog);
            this.message.setText(context.getResources().getString(R.string.gdpr_messaggio_preferenze_necessarie_text));
            this.message.setVisibility(View.VISIBLE);
            this.firstButton = findViewById(R.id.firstButtonCustomDialog);
            this.firstButton.setText(context.getResources().getString(R.string.ok_button_dialog));
            this.firstButton.setVisibility(View.VISIBLE);
            this.firstButton.setOnClickListener(this);
            this.secondButton = findViewById(R.id.secondButtonCustomDialog);
            // Hidden so that the shared two-button layout shows only OK.
            this.secondButton.setVisibility(View.GONE);

            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing is recorded here: OK only closes the dialog, and any choice is left to other
        // code.
        this.dismiss();
    }
}
