/*
 * Presents a cancelable help dialog explaining the user profile, rendering an HTML string resource
 * in a WebView under a title read from resources. The single OK button, which uses the generic
 * first-button id, only dismisses the dialog. Setup failures are printed and leave the later views
 * unconfigured.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class InfoUserProfileDialog extends Dialog implements View.OnClickListener {
    private CustomTextView titleView;
    private CustomButton okButton;

    public InfoUserProfileDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_profilo_utente_dialog);

            titleView = (CustomTextView) findViewById(R.id.titleInfoProfiloUtenteDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.info_button_profilo_utente));
            titleView.setVisibility(View.VISIBLE);

            WebView webView = (WebView) findViewById(R.id.infoProfiloUtenteWebView);
            webView.loadData(pContext.getResources().getString(R.string.info_messaggio_profilo_utente), "text/html", null);
            // Transparent so the HTML text sits on the dialog layout's own background.
            webView.setBackgroundColor(Color.TRANSPARENT);

            okButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            okButton.setText(pContext.getResources().getString(R.string.ok_button_dialog));
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);

            // Removes the default window background so only the custom layout is drawn. Outside
            // taps are then ignored, while the back key still cancels.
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
