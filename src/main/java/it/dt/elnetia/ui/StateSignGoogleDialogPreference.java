/*
 * Dialog preference that asks for confirmation before signing out of Google Play Games. On the
 * positive button it signs out through MainActivity when one exists, or else directly through
 * GoogleGameManager. It then disables the category given by setCategoryToToggle and switches its
 * own summary to the signed-out label. It persists no value: onGetDefaultValue returns false and
 * onSetInitialValue does nothing.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import app.multiplayer.GoogleGameManager;

public class StateSignGoogleDialogPreference extends DialogPreference {
    /**
     * Null until SettingsActivity.onCreate supplies it; while it is null, sign-out leaves the
     * category untouched.
     */
    private PreferenceCategory categoryToToggle = null;
    

    public StateSignGoogleDialogPreference(Context context) {
        this(context, null);
    }
    
    public StateSignGoogleDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        try {
	        // Set dialog layout
	        setDialogLayoutResource(R.layout.preference_sign_google_dialog);
	
	        // Set positive and negative text
	        setPositiveButtonText ("Si");
	        setNegativeButtonText ("No");
	
	        setDialogIcon (null);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    public void setCategoryToToggle(PreferenceCategory category) {
    	categoryToToggle = category;
    }
    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView (view);
    }
     
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed (positiveResult);
         
        if (positiveResult) {
            try {
            	CustomApplication elnetia = (CustomApplication)CustomApplication.getAppContext().getApplicationContext();
            	
                // recupero l'istanza della MainActivity
    	        MainActivity mainActivity = CustomApplication.getMainActivity();
    	        
    	        // Interrompo l'accesso al servizio Play Game Services tramite la MainActivity, se disponibile
    	        if(mainActivity != null)
            	    mainActivity.signOut();
    	        else
            	    GoogleGameManager.getInstance().signOut();

    	        // Disabilito la categoria relativa alle impostazioni Google Play Games
		        if(categoryToToggle != null) {
		        	// Disabling and making the category unselectable matches what
		        	// SettingsActivity.onResume does when no account is signed in.
		        	categoryToToggle.setEnabled (false);
		        	categoryToToggle.setSelectable (false);
		        }
		        
		        // The summary is set here because this method writes no preference value, so the
		        // settings change listener is not triggered.
		        setSummary(getContext().getResources().getString(R.string.label_sign_out));
            } catch(Exception e) {
         	    // A failure during sign-out is printed and skips the later steps, leaving the
         	    // category and summary as they were.
         	    e.printStackTrace();
            }
         }
    }
     
    @Override
    protected Object onGetDefaultValue (TypedArray a, int index) {
        return false;
    }
     
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }
     
    @Override
    protected void onRestoreInstanceState (Parcelable state) {
        super.onRestoreInstanceState (state);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return null;
    }
}
