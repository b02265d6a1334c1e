/*
 * Shows an untitled dialog on a transparent background with three buttons. The single-player and
 * multi-player buttons pass their own view id to the main activity's onIndexChanged, when
 * CustomApplication has one. Every click, including the third button, then closes the dialog.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class PlayModeDialog extends Dialog implements View.OnClickListener{

    public PlayModeDialog( Context context) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.play_mode_dialog);

            CustomButton singlePlayerButton= findViewById(R.id.singlePlayerButton);
            singlePlayerButton.setOnClickListener(this);
            CustomButton multiPlayerButton= findViewById(R.id.multiPlayerButton);
            multiPlayerButton.setOnClickListener(this);
            CustomButton exitApp= findViewById(R.id.tornaIndietroPlayModeButton);
            exitApp.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the dialog do not close it, but setCancelable(true) still lets the
            // back key cancel it.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if(view.getId()==R.id.singlePlayerButton) {
                if(CustomApplication.getMainActivity()!=null) {
                    CustomApplication.getMainActivity().onIndexChanged(R.id.singlePlayerButton);
                }
            }else if (view.getId()==R.id.multiPlayerButton) {
                if(CustomApplication.getMainActivity()!=null) {
                    CustomApplication.getMainActivity().onIndexChanged(R.id.multiPlayerButton);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // This runs after the try block, so the dialog closes even when there is no main activity
        // or forwarding the id throws.
        this.dismiss();
    }
}
