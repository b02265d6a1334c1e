/*
 * Shows an HTML-formatted update message with an update button and a close button, in a dialog
 * that cannot be cancelled. showMessage is the only way to display it, because show is overridden
 * to do nothing; clicks are forwarded to MainActivity and always dismiss.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class UpdateAppDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;
    private CustomButton updateButton;
    private CustomButton closeButton;
    private MainActivity activity;

    /**
     * The message is first set from the resource string; showMessage may replace it later.
     */
    public UpdateAppDialog(final MainActivity context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.update_app_dialog);
            activity = context;

            updateButton = findViewById(R.id.updateButtonCustomDialog);
            updateButton .setOnClickListener(this);

            closeButton = findViewById(R.id.closeUpdateAppCustomButton);
            closeButton.setOnClickListener(this);

            messageView = findViewById(R.id.messageUpdateAppCustomDialog);
            messageView.setText(Html.fromHtml(context.getResources().getString(R.string.message_update_app)));
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After this, showMessage with no message returns without showing.
     */
    public void clearActivity() {
        activity = null;
    }

    public void showMessage(String message) {
        try {

            // A null or empty message falls back to the resource string, which needs the activity;
            // with the activity cleared the method returns before super.show, so nothing is
            // displayed.
            if (message == null || message.equals(""))
            {
                if (activity == null)
                    return;

                message = activity.getResources().getString(R.string.message_update_app);
            }

            messageView.setText(Html.fromHtml(message));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so a failed setText still shows the dialog.
        super.show();
    }

    @Override
    public void show() {
        // does nothing: the dialog is shown through showMessage
    }

    @Override
    public void onClick(final View view) {
        try {
            // Only the update button calls the activity; the close button just dismisses. After
            // clearActivity the call throws, is caught, and the dialog still closes.
            if (view.getId() == R.id.updateButtonCustomDialog)
                activity.onIndexSelected(6);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismiss();
    }
}
