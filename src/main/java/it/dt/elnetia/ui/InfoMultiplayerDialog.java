/*
 * Shows a borderless, cancelable info dialog whose body is an HTML string resource rendered in a
 * WebView, under a title read from resources. The constructor does all the setup. The close button
 * and onCancel both just dismiss, the latter when this object is registered as a cancel listener.
 * An exception during setup is printed and leaves the remaining views unconfigured.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class InfoMultiplayerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    private CustomTextView titleView;

    public InfoMultiplayerDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_multiplayer_dialog);

            titleView = (CustomTextView) findViewById(R.id.titleInfoMultiplayerDialog);
            // The title is prefixed with a single space, as in the other dialogs of this package.
            titleView.setText(" " + pContext.getResources().getString(R.string.titleInfoMultiplayerDialog));
            titleView.setVisibility(View.VISIBLE);

            WebView webView = (WebView) findViewById(R.id.infoMultiplayerWebView);
            webView.loadData(pContext.getResources().getString(R.string.messageInfoMultiplayerDialog), "text/html", null);
            // A transparent WebView background lets the dialog layout's own background show behind
            // the HTML text.
            webView.setBackgroundColor(Color.TRANSPARENT);

            CustomButton chiudi = (CustomButton) findViewById(R.id.chiudiInfoMultiplayerDialog);
            chiudi.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Taps outside the dialog are ignored, while the back key still cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(final DialogInterface dialog) {
        dismiss();
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void detach() {

    }
}
