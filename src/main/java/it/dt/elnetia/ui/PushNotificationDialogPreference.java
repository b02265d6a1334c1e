/*
 * Preference entry whose dialog shows an HTML-formatted message and, on the positive button, sends
 * the user to the system settings page for this app. The host activity must be passed in through
 * setActivity before the dialog closes, because both the preference write and the settings launch
 * need it. Before leaving, it commits the boolean
 * pushNotificationManagerDialogVisualizzatoSettingFlag as true, and SettingsActivity.onResume
 * reads and clears that flag when the user comes back. The preference keeps no value of its own.
 */
package it.dt.elnetia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import app.board.DebugLog;

public class PushNotificationDialogPreference extends DialogPreference
{
    private Activity activity;
    
    public PushNotificationDialogPreference (Context context)
    {
        this (context, null);
    }
     
    public PushNotificationDialogPreference (Context context, AttributeSet attrs)
    {
        super (context, attrs);
         
        try {
	        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; earlier
	        // releases only offer the one-argument form.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
	        {
	            setDialogMessage (Html.fromHtml (context.getResources().getString(R.string.messagePushNotificationDialog), Html.FROM_HTML_MODE_LEGACY));
	        }
	        else
	        {
	            setDialogMessage(Html.fromHtml (context.getResources().getString(R.string.messagePushNotificationDialog)));
	        }
	
	        setPositiveButtonText (context.getResources().getString(R.string.proseguiButtonPushNotificationDialog));
	        setNegativeButtonText (context.getResources().getString(R.string.chiudiButtonPushNotificationDialog));
	        setDialogIcon (null);
        }
        catch(Exception e) {
        	// A failure here is only printed, and any texts not yet set stay unset.
        	e.printStackTrace();
		}
    }
    
    
    public void setActivity(Activity activity) {
        this.activity = activity;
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
        		// Without an activity, the positive button only closes the dialog.
        		if (this.activity != null) {
        			// commit writes synchronously, so the flag is stored before the settings
        			// screen opens and before the settings activity's onResume can read it.
        			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        			editor.putBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", true)
        			      .commit();
        			
        			DebugLog.logInfo("PushNotificationDialogPreference onDialogClosed PUSH_NOTIFICATION_MANAGER_DIALOG_VISUALIZZATO_SETTING_FLAG: " + PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false));
        			
        			// The package: URI selects this app's own details page.
        			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
	                intent.setData(Uri.parse("package:" + activity.getPackageName()));
	                activity.startActivity(intent);
        		}
        	}
        	catch(Exception e) {
        		e.printStackTrace();
			}
        }
    }
     
    @Override
    protected Object onGetDefaultValue (TypedArray a, int index) {
        // Always false; onSetInitialValue ignores it, so nothing is persisted for this preference.
        return false;
    }
     
    @Override
    protected void onSetInitialValue (boolean restoreValue, Object defaultValue) {
    }
     
    @Override
    protected void onRestoreInstanceState (Parcelable state) {
        super.onRestoreInstanceState (state);
    }
     
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
