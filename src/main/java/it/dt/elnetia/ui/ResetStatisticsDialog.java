/*
 * Confirmation dialog built on the shared custom_dialog layout: the constructor fills in its
 * title, message and two buttons, and routes both buttons to onClick. Only the first button resets
 * all statistics through StatisticsManager, passing the stored MainActivity; either button then
 * closes the dialog. releaseActivity drops that reference.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import app.elnetia.state.StatisticsManager;

/**
 * Classe che rappresenta la finestra di dialogo mostrata all'utente 
 * per confermare o meno l'azzeramento delle statistiche.
 *
 */
public class ResetStatisticsDialog extends Dialog implements android.view.View.OnClickListener {
	
	private MainActivity activity;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;
    
    public ResetStatisticsDialog(MainActivity activity) {
        super(activity);
        
        try {
            // Must come before setContentView, since window features cannot be requested once
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            
            // Memorizzo il riferimento all'oggetto "MainActivity" corrente
            this.activity = activity;
        
	     	titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
	     	// CustomTextView.setText prepends a space of its own, so the title starts with two
	     	// spaces.
	     	titleView.setText(" " + activity.getResources().getString(R.string.reset_statistics_dialog_title));
	     	titleView.setVisibility(View.VISIBLE);
	     	
	     	messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
	     	messageView.setText(activity.getResources().getString(R.string.reset_statistics_dialog_message));
	     	messageView.setVisibility(View.VISIBLE);
	     	
	     	yesButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
	     	yesButton.setText(activity.getResources().getString(R.string.yes_button_dialog));
	     	yesButton.setVisibility(View.VISIBLE);
	     	yesButton.setOnClickListener(this);
	     	
	     	noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
	     	noButton.setText(activity.getResources().getString(R.string.no_button_dialog));
	     	noButton.setVisibility(View.VISIBLE);
	     	noButton.setOnClickListener(this);
	     	
	        // A transparent window background leaves only what the layout itself draws visible.
	        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	     	
	     	// Touching outside does not close the dialog, while setCancelable(true) still lets the
	     	// back key cancel it without resetting anything.
	     	setCanceledOnTouchOutside(false);
	     	
	     	setCancelable(true);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    
    /**
     * Method che rilascia il riferimento all'oggetto "MainActivity" corrente.
     */
    public void releaseActivity() {
    	// After this call, a yes click passes null to resetAllStatistics.
    	this.activity = null;
    }
    
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
	public void onClick(View v) {
    	try {
            if(v instanceof CustomButton) {
           	 	if(v != null) {
           	 		// firstButtonCustomDialog is the yes button; the no button goes straight to
           	 		// dismiss.
           	 		if(v.getId() == R.id.firstButtonCustomDialog) {
           	 			StatisticsManager.getInstance().resetAllStatistics(activity);
	           	 	}
           	 	}
            }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Outside the try, so the dialog closes even if the reset throws.
    	dismiss();
    }
}
