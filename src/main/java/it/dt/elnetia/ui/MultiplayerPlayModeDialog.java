/*
 * Lets the user pick a multiplayer mode and forwards each choice as a button id to the main
 * activity's onIndexChanged, with the activity fetched through CustomApplication on each call. The
 * random-opponents, friends and return buttons close the dialog after forwarding, while the info
 * button leaves it open. Cancelling with the back key and pressing the return button both forward
 * the solo-play button id.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class MultiplayerPlayModeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    public MultiplayerPlayModeDialog(final Context pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.multiplayer_play_mode_dialog);

            CustomButton avvCasuali = (CustomButton) findViewById(R.id.avvCasualiButton);
            avvCasuali.setOnClickListener(this);

            CustomButton avvAmici = (CustomButton) findViewById(R.id.avvAmiciButton);
            avvAmici.setOnClickListener(this);

            CustomButton infoMultiplayerCustomButton = (CustomButton) findViewById(R.id.infoMultiplayerCustomButton);
            infoMultiplayerCustomButton.setOnClickListener(this);

            CustomButton tornaAiTavoliMultiplayerButton = (CustomButton) findViewById(R.id.tornaAiTavoliMultiplayerButton);
            tornaAiTavoliMultiplayerButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            // Registers itself so back-key cancellation routes through onCancel.
            setOnCancelListener(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancellation is treated like the return button: the solo-play id is forwarded. A plain
        // dismiss() does not reach this method.
        if (CustomApplication.getMainActivity() != null) {
            CustomApplication.getMainActivity().onIndexChanged(R.id.giocaDaSoloButton);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Each branch forwards only when an activity is available; with none, the click just
            // closes the dialog.
            if (id == R.id.avvCasualiButton) {
                if (CustomApplication.getMainActivity() != null) {
                    CustomApplication.getMainActivity().onIndexChanged(R.id.avvCasualiButton);
                }
            }
            else if (id == R.id.avvAmiciButton) {
                if (CustomApplication.getMainActivity() != null) {
                    CustomApplication.getMainActivity().onIndexChanged(R.id.avvAmiciButton);
                }
            }
            else if (id == R.id.infoMultiplayerCustomButton) {
                if (CustomApplication.getMainActivity() != null) {
                    CustomApplication.getMainActivity().onIndexChanged(R.id.infoMultiplayerCustomButton);
                }

                // The info screen opens on top; this dialog stays visible
                return;
            }
            else if (id == R.id.tornaAiTavoliMultiplayerButton) {
                if (CustomApplication.getMainActivity() != null) {
                    // The return button forwards giocaDaSoloButton, the same id as a cancel.
                    CustomApplication.getMainActivity().onIndexChanged(R.id.giocaDaSoloButton);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Reached for every button except info, including unknown ids and after an exception.
        dismiss();
    }
}
