/*
 * Runs a non-cancellable consent dialog. The dialog shows an HTML text in a WebView and asks for
 * an ads choice plus two checkboxes that must both be ticked. showWithSavedChoices prepares the
 * controls, either cleared or filled from the preference keys that onClick writes, and then
 * displays the dialog. When continue is pressed with anything missing, a ConsentWarningDialog
 * appears instead; otherwise the choices and the current date are committed, the dialog closes
 * and, if requested, a Google sign-out, sign-in and push-notification check follow.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class GdprEuropeDialog extends Dialog implements View.OnClickListener
{
	private MainActivity activity;
    private SharedPreferences preferences;
    private CheckBox ageLimitCheckBox, readPrivacyCheckBox;
    private RadioGroup adsChoiceGroup;
    private RadioButton adsYesButton, adsNoButton;
    private CustomTextView dataPolicyDateText;
    private CustomButton continueButton;
    private ConsentWarningDialog consentWarningDialog;
    
    /**
     * Set by showWithSavedChoices and read by onClick, including its exception path, to decide
     * whether the sign-in flow runs after consent.
     */
    private boolean launchAfterConsent = false;
    
    public GdprEuropeDialog(MainActivity mainActivity, SharedPreferences preferencesParametro)
    {
        super(mainActivity);

        // Any exception during setup is printed and swallowed, so views looked up after the
        // failing step stay null.
        try
        {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.gdpr_europe_dialog);

            DebugLog.logInfo("GdprEuropeDialog 0");
            
            activity = mainActivity;
            preferences = preferencesParametro;
            
            dataPolicyDateText = (CustomTextView)findViewById(R.id.privacyTerminiAggiornatiCustomTextView);
            
            // Hidden by default; only the settings path of showWithSavedChoices makes it visible,
            // and only when a consent date was stored before.
            dataPolicyDateText.setVisibility(View.GONE);
            
            DisplayMetrics dm = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            DebugLog.logInfo("GdprEuropeDialog 1");
            
    		WebView webView = (WebView) findViewById(R.id.gdprEuropeWebView);
    		webView.loadData(mainActivity.getResources().getString(R.string.gdpr_europe_text), "text/html", null);
            // A zero alpha makes the WebView background fully transparent.
            webView.setBackgroundColor(0x00000000);
            
            adsChoiceGroup = (RadioGroup)findViewById(R.id.adsRadioButtonGDPR);
            adsYesButton = (RadioButton)findViewById(R.id.siRadioButtonGDPR);
            adsNoButton = (RadioButton)findViewById(R.id.noRadioButtonGDPR);
            ageLimitCheckBox = (CheckBox)findViewById(R.id.limiteDiEtaCheckBoxGDPR);
            readPrivacyCheckBox = (CheckBox)findViewById(R.id.letturaPrivacyETerminiCheckBoxGDPR);
            
    		consentWarningDialog = new ConsentWarningDialog(mainActivity);
    		
            DebugLog.logInfo("GdprEuropeDialog 2");
    		
            continueButton = (CustomButton)findViewById(R.id.continuaButtonGDPRCustomDialog);
            continueButton.setOnClickListener(this);

            DebugLog.logInfo("GdprEuropeDialog 4");
            
           	// imposto il colore di background del context della dialog trasparente
           	getWindow().setBackgroundDrawable(new ColorDrawable(0));
           	
	    	// With both flags off, the continue button is the only way to close the dialog.
	    	setCanceledOnTouchOutside(false);
	    	setCancelable(false);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

    }

    /**
     * Left empty so the dialog can only appear through showWithSavedChoices, which calls
     * super.show() itself.
     */
    @Override
    public void show()
    {
        
    }

    public void showWithSavedChoices(boolean launchAfterConsentParam, boolean clickFromSettingsParam)
    {
    	launchAfterConsent = launchAfterConsentParam;    	
        // Opened from settings, every control is reset so the user has to choose again from
        // scratch.
        if (clickFromSettingsParam)
        {
        	adsChoiceGroup.clearCheck();
        	ageLimitCheckBox.setChecked(false);
        	
            dataPolicyDateText.setVisibility(preferences.contains("dataPolicyConsensoSettingFlag")?View.VISIBLE:View.GONE);
        	readPrivacyCheckBox.setChecked(false);
        }
        // altrimenti sto caricando i dati delle scelte gia' memorizzate
        else if (!launchAfterConsent && preferences != null)
        {
        	// A stored ads value checks exactly one radio button: a stored true checks yes and
        	// unchecks no. With no stored value, the group is left with nothing selected.
        	if (preferences.contains("adsPersonalizedSettingFlag"))
        	{
        		adsYesButton.setChecked(preferences.getBoolean("adsPersonalizedSettingFlag", false));
        		adsNoButton.setChecked(!preferences.getBoolean("adsPersonalizedSettingFlag", false));
        	}
        	else 
			{
        		adsChoiceGroup.clearCheck();
			}
        	
        	ageLimitCheckBox.setChecked(preferences.getBoolean("gdprLimiteEtaSettingFlag", false));
            dataPolicyDateText.setVisibility(View.GONE);
        	readPrivacyCheckBox.setChecked(preferences.getBoolean("gdprLettoPrivacyTermsSettingFlag", false));
        }

        super.show();
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
        	if (v != null && v.getId() == R.id.continuaButtonGDPRCustomDialog)
        	{
        		// Saving is blocked if either no radio is selected or either box is unticked. For
        		// example, ads no, age ticked and privacy unticked shows the warning and returns.
        		if ((!adsYesButton.isChecked() && !adsNoButton.isChecked()) || !ageLimitCheckBox.isChecked() || !readPrivacyCheckBox.isChecked())
        		{
        			if (consentWarningDialog == null)
        			{
        				consentWarningDialog = new ConsentWarningDialog(activity);
        			}
        			
        			if (consentWarningDialog != null)
        			{
        				consentWarningDialog.show();
        			}
        			
        			return;
        		}
        		
        	    SharedPreferences.Editor editor = null;
        	    if (preferences != null)
        	    {
        	    	editor = preferences.edit();
        	    }
        	    
        	    if (editor != null)
        	    {
    	    	    // The consent date is saved as a text string with a two-digit day, a two-digit
    	    	    // month and a four-digit year, separated by slashes.
    	    	    Date lastConsentDate = Calendar.getInstance().getTime();
        	    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        	    	String lastConsentDateString = simpleDateFormat.format(lastConsentDate);
    				editor.putString("dataPolicyConsensoSettingFlag", lastConsentDateString);
        	    }
        	    
            	if (adsYesButton.isChecked())
            	{
            		if (editor != null)
            		{
            			editor.putBoolean("adsPersonalizedSettingFlag", true);
            		}
                }
                else if (adsNoButton.isChecked())
                {
    				if (editor != null)
    				{
    					editor.putBoolean("adsPersonalizedSettingFlag", false);
                	}
				}
            	
            	// The check above guarantees both boxes are ticked here, so these keys are always
            	// written as true.
            	if (ageLimitCheckBox.isChecked())
            	{
    				editor.putBoolean("gdprLimiteEtaSettingFlag", true);
                }

            	if (readPrivacyCheckBox.isChecked())
            	{
    				editor.putBoolean("gdprLettoPrivacyTermsSettingFlag", true);
                }

    			if (editor != null)
    			{
    				// commit writes all values queued on this editor at once, together with the
    				// sign-in flag.
    				editor.putBoolean("signinGooglePlayFlag", true).commit();
                }
            	
        		// The dialog is closed before the sign-in flow starts.
        		dismiss();
        		
        		if (launchAfterConsent)
        		{
        			// Signing out first makes launchSignInIntent begin from a signed-out state.
        			GoogleGameManager.getInstance().signOut();

        			GoogleGameManager.getInstance().launchSignInIntent(false);

        			if (activity != null)
        			{
        				activity.checkPushNotification();
        			}
        		}
        	}
        }
        catch(Exception e)
        {
            // On failure the dialog still closes and sign-in is still launched when requested, but
            // without the sign-out or push check. The preferences may not have been committed.
            dismiss();
            if (launchAfterConsent)
            {
            	GoogleGameManager.getInstance().launchSignInIntent(false);	
            }	

            Log.e("Elnetia","Exception onClick PrivacyDialog");
        	e.printStackTrace();
        }		
    }

    public void detachActivity()
	{
		// Once this is cleared, onClick skips checkPushNotification.
		activity = null;
	}

}
