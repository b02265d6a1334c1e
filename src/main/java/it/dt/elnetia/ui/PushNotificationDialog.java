/*
 * Shows a dialog that explains notifications, with a message rendered from an HTML string resource
 * and two buttons. The first button asks the MainActivity it holds to request notification
 * permission, and the second only closes the dialog. Either button dismisses the dialog. Once
 * detachActivity has cleared the stored activity, the first button also only closes the dialog.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PushNotificationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private MainActivity activity=null;

    public PushNotificationDialog(MainActivity mainActivity) {
        super(mainActivity);
        try {

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.push_notification_dialog);

            activity=mainActivity;

            TextView title = findViewById(R.id.titlePushNotificationDialog);
            // A single space is put in front of the resource title.
            title.setText(" " + activity.getResources().getString(R.string.titlePushNotificationDialog));
            title.setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.messagePushNotificationDialog);
            // From API 24 the overload with an explicit mode flag is used, and older systems fall
            // back to the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                textView.setText(Html.fromHtml(activity.getResources().getString(R.string.messagePushNotificationDialog), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(activity.getResources().getString(R.string.messagePushNotificationDialog)));
            }
            textView.setVisibility(View.VISIBLE);

            // The button labels come from string resources, so the layout's own texts are
            // replaced.
            CustomButton firstButton = findViewById(R.id.firstButtonPushNotificationDialog);
            firstButton.setText(activity.getResources().getString(R.string.proseguiButtonPushNotificationDialog));
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);

            CustomButton secondButton = findViewById(R.id.secondButtonPushNotificationDialog);
            secondButton.setText(activity.getResources().getString(R.string.chiudiButtonPushNotificationDialog));
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Later clicks on the first button then skip the permission request and only dismiss.
     */
    public void detachActivity(){
        this.activity=null;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling, whether by the back key or a registered cancel listener, ends in the same
        // dismissal as a button click.
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            // The permission request needs both a held activity and the first button, so the
            // second button never calls into the activity.
            if(this.activity!=null && view.getId()==R.id.firstButtonPushNotificationDialog){
                this.activity.requestNotificationPermission();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // This runs after the try block, so the dialog closes even when the permission request
        // throws.
        this.dismiss();
    }
}
