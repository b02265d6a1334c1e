/*
 * Preference screen for the game's settings, plus a static loadSettings that reads the same keys
 * into public static fields used elsewhere. onCreate picks the preference XML by Android version,
 * looks up each preference by key into static fields, and wires up the Google sign-in and
 * push-notification entries. onResume refreshes every summary from SharedPreferences and registers
 * the activity as change listener. onPause unregisters it, so onSharedPreferenceChanged runs only
 * while the screen is in the foreground. Each change stops game animations and updates the
 * matching static field and summary; a card-type change also reloads the card bitmaps in the
 * background behind a progress dialog.
 */
package it.dt.elnetia.ui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import app.board.BitmapManager;
import app.board.DebugLog;
import app.elnetia.state.AnimationConfig;
import app.elnetia.state.CardNames;
import app.elnetia.state.StateGameManager;
import app.multiplayer.GoogleGameManager;

/**
 * Classe che rappresenta la vista di configurazione dell'applicazione.
 *
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static references to the preferences of the most recently created screen; onResume and the
     * change listener dereference them, so onCreate must have set them first.
     */
    private static CheckBoxPreference vibrationPreference;
    private static CheckBoxPreference musicPreference;
    private static CheckBoxPreference soundPreference;
    private static CheckBoxPreference notificationPreference;
    
    private static PreferenceCategory googlePlayGamesCategory;
    
    private static StateSignGoogleDialogPreference signGooglePreference;
    private static PushNotificationDialogPreference pushNotificationPreference;
    
    private static ListPreference typeCardPreference;
    
    private static SeekBarDialogPreference speedPreference;
    
    /**
     * Current values and their defaults, shared with the rest of the app: loadSettings fills them
     * and onSharedPreferenceChanged keeps them current.
     */
    public static String typeCardDefault, typeCard;
    /**
     * 50 holds only until loadSettings replaces the default with the multiplayer animation delay.
     */
    public static int speedDefault = 50, speed = 50;
    public static boolean signedInGoogle;
    public static boolean vibrationDefault, vibration;
    public static boolean musicDefault, music;
    public static boolean soundDefault, sound;
    public static boolean notificationDefault, notificationEnabled;
    
    /**
     * Shown while the card bitmaps reload: created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private BackConfirmDialog confirmDialog;
    
    /**
     * When true, the next back press shows confirmDialog instead of leaving.
     */
    private boolean exitDialogPending = false;
    
    /**
     * Reports whether the system lets this app post notifications. Below API 24 it answers true;
     * from API 24 it asks NotificationManager and treats a missing service as disabled.
     */
    private boolean isNotificationEnabled () {
    	boolean enabled = true;

    	// Prima dell'API 24 le notifiche sono considerate abilitate
    	if (Build.VERSION.SDK_INT >= 24) {
    		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		if(notificationManager == null || !notificationManager.areNotificationsEnabled()) {
    			enabled = false;
    		}        
    	}
    	
    	return enabled;
    }
    
      
    /**
     * Reads every setting from the given preferences and falls back to defaults: the napoletane
     * card type resource for the card type, the multiplayer animation delay for speed, and true
     * for the four switches. Sign-in state comes from GoogleGameManager, not from preferences. Any
     * exception is logged and leaves the fields not yet read as they were.
     */
    public static void loadSettings(SharedPreferences sharedPreferences) {
    	try {
        	// Lettura del tipo delle carte configurato
    		SettingsActivity.typeCardDefault = CustomApplication.getAppContext().getResources().getString(R.string.type_card_napoletane);
    		SettingsActivity.typeCard = sharedPreferences.getString("TypeCard", SettingsActivity.typeCardDefault);
    		
    		// Lettura della velocita' del gioco
    		SettingsActivity.speedDefault = AnimationConfig.getInstance().getMultiplayerDelay();
    		// With no stored SpeedGame value, the speed equals AnimationConfig's multiplayer
    		// delay.
    		SettingsActivity.speed = sharedPreferences.getInt("SpeedGame", SettingsActivity.speedDefault);
    		
    		// Lettura dello stato di connessione con l'account Google
    		SettingsActivity.signedInGoogle = GoogleGameManager.getInstance().hasSignedInAccount();
    		
    		// Lettura dello stato di vibrazione
            SettingsActivity.vibrationDefault = true;
            SettingsActivity.vibration = sharedPreferences.getBoolean("Vibration", SettingsActivity.vibrationDefault);
             
            // Lettura dello stato di riproduzione della musica di sottofondo
            SettingsActivity.musicDefault = true;
            SettingsActivity.music = sharedPreferences.getBoolean("Music", SettingsActivity.musicDefault);
            
            // Lettura dello stato di riproduzione del suono durante il gioco
            SettingsActivity.soundDefault = true;
            SettingsActivity.sound = sharedPreferences.getBoolean("Sound", SettingsActivity.soundDefault);
            
            // Lettura dello stato di visualizzazione delle notifiche
    		notificationDefault = true;
    		notificationEnabled = sharedPreferences.getBoolean("Notification", notificationDefault);
    		
    		// Se l'activity principale e' disponibile, lancia la verifica
    		// della disponibilita' del servizio di notifiche
    		MainActivity mainActivity = CustomApplication.getMainActivity();
			// MainActivity's notification check runs only when an instance exists; the settings
			// above are read either way.
			if(mainActivity != null)
			    mainActivity.areNotificationsEnabled();
         } catch(Exception e) { 
          	 Log.e("Elnetia",  "Exception SettingsActivity initSettings");
          	 e.printStackTrace();
         }
    }
    

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
	public void onBackPressed() {
		try {
			// The flag is cleared before the dialog is shown, so a later back press, with the flag
			// unset, leaves the screen normally.
			if(exitDialogPending) {
				exitDialogPending = false;
				// The isShowing check keeps the same dialog from being shown twice.
				if(!confirmDialog.isShowing())
				    confirmDialog.show();
			} else {
	            super.onBackPressed();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
        }
    }
    
    
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
        	 // Carico il layout delle preferenze in base alla versione di Android
        	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        	 // From API 33 the layout with the push-notification entry is used; on older
	        	 // versions pushNotificationPreference is set to null below.
	        	 addPreferencesFromResource(R.xml.settings_with_push_notification);
        	 } else {
	        	 addPreferencesFromResource(R.xml.settings);
        	 }
        	 
             // Recupero i puntatori ai singoli campi
             typeCardPreference = (ListPreference) getPreferenceScreen().findPreference("TypeCard");
             
             // Each cast assumes the XML declares that key with this preference type; a mismatch
             // throws, and the catch swallows it, leaving the later fields and confirmDialog
             // unset.
             speedPreference = (SeekBarDialogPreference) getPreferenceScreen().findPreference("SpeedGame");
             
             signGooglePreference = (StateSignGoogleDialogPreference) getPreferenceScreen().findPreference("StateSignGoogle");
             
             vibrationPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Vibration");
             
             musicPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Music");
             
             soundPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Sound");
             
             notificationPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("Notification");
             
             // Recupero la categoria di preferenze associata ai parametri Google Play Games
             googlePlayGamesCategory = (PreferenceCategory) getPreferenceScreen().findPreference("GooglePlayGamesPreferenceCategory");
                        
             // Imposto la gestione Google Play Games
             signGooglePreference.setCategoryToToggle(googlePlayGamesCategory);
             
             // Gestione delle notifiche push
             if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                 pushNotificationPreference = (PushNotificationDialogPreference) getPreferenceScreen().findPreference("PushNotificationManager");
                 
                 DebugLog.logInfo("SettingsActivity onCreate pushNotificationDialogPreference != null: " + (pushNotificationPreference != null));
                 
                 // The push entry needs this activity to write its flag and open the system
                 // settings page.
                 if(pushNotificationPreference != null) {
                	 pushNotificationPreference.setActivity(this);
                 }
             } else {
            	 pushNotificationPreference = null;
             }

             // Imposto la visualizzazione continua dello schermo
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
             
             // Prepara la finestra di dialogo per l'uscita
			 confirmDialog = new BackConfirmDialog(this);
         } catch(Exception e) {
         	 e.printStackTrace();
        }
    }
    
    
    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onPause()
     */
    @Override
    protected void onPause() {
			super.onPause();
			
			// Undoes the registration made at the end of onResume.
			try {
	             // Unregister listener
	             PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
			} catch(Exception e) {
	         	 e.printStackTrace();
	        }
    }
    
    
    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onResume()
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
    
        // Registration is the last step of this try block, so an exception in any earlier summary
        // update leaves the listener unregistered.
        try {
            // Set summary to be the user-description for the selected value
            SettingsActivity.typeCardPreference.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("TypeCard", typeCardDefault));
            SettingsActivity.speedPreference.setSummary(CardNames.getSpeedLabel(PreferenceManager.getDefaultSharedPreferences(this).getInt("SpeedGame", speedDefault)));
          
            // Gestione abilitazione sotto-opzioni Play Game Services in base allo stato di effettiva connessione
            if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false)) {
            	// Runs unless the push-notification dialog has just set its flag; Google Play
            	// Games options are enabled and selectable only while an account is signed in.
            	boolean isSignedIn = GoogleGameManager.getInstance().hasSignedInAccount();
            	googlePlayGamesCategory.setEnabled(isSignedIn);
            	googlePlayGamesCategory.setSelectable(isSignedIn);
            	signGooglePreference.setSummary(getResources().getString(isSignedIn ? R.string.label_sign_in : R.string.label_sign_out));
            } else {
    			// Reached on the first resume after the push dialog sent the user to system
    			// settings: the Google refresh is skipped and the flag is cleared, so the next
    			// resume refreshes the category again.
    			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    			editor.putBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false)
    			      .commit();
    			
    			DebugLog.logInfo("SettingsActivity onResume post PUSH_NOTIFICATION_MANAGER_DIALOG_VISUALIZZATO_SETTING_FLAG: " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false));
            }
            
            // Configurazione Push Notification
            if(pushNotificationPreference != null) {
                // The summary follows the system notification setting, not a stored value, so it
                // is checked again on every resume.
                pushNotificationPreference.setSummary(isNotificationEnabled() ? R.string.label_enabled_male : R.string.label_disabled_male);
            }
          
            // Gestione summary vibrazione
            vibrationPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Vibration", vibrationDefault) ? R.string.label_enabled_female : R.string.label_disabled_female));
             
            // Gestione summary musica
            musicPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Music", musicDefault) ? R.string.label_enabled_male : R.string.label_disabled_male));
            
            // Gestione summary suono
            soundPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Sound", soundDefault) ? R.string.label_enabled_male : R.string.label_disabled_male));
            
            // Gestione summary notifiche
            notificationPreference.setSummary(getResources().getString(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Notification", notificationDefault) ? R.string.label_enabled_male : R.string.label_disabled_male));
            
            // Registro la ricezione degli eventi relativi ai singoli campi in configurazione
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        } catch(Exception e) {
         	 e.printStackTrace();
        }
    }
    
    
    
	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Animations are stopped before the key is examined, so a change to any key stops them.
		try {
			// Interruzione animazioni
			StateGameManager.getInstance().getStateGame().stopAnimations();
			
			// Keys are compared ignoring case.
			if(key.equalsIgnoreCase("TypeCard")) {
				SettingsActivity.typeCard = sharedPreferences.getString(key, typeCardDefault);
				
				// The summary shows the raw stored card type string.
				typeCardPreference.setSummary(SettingsActivity.typeCard);
				
		        // Bitmaps reload off the UI thread: onPreExecute shows the progress dialog,
		        // doInBackground runs BitmapManager.loadBitmaps, and onPostExecute passes the new
		        // card type to MainActivity and closes the dialog.
		        new AsyncTask<Void, Void, Void>() {
		        	
		            @Override
		            protected Void doInBackground(Void... args) {
		                try {
		                	// A failed load is only printed; onPostExecute still runs and
		                	// dismisses the dialog.
		                	BitmapManager.loadBitmaps();
		                } catch (Exception ex) {
		                	ex.printStackTrace();
		                }
		                    
		                return null;
		            }
		
		            @Override
		            protected void onPostExecute(Void result) {
		            	try {
		                    if(getApplication() != null) {
		                        // The board is notified only when a MainActivity exists; otherwise
		                        // the bitmaps are just loaded.
		                        if(CustomApplication.getMainActivity() != null) {
		                            CustomApplication.getMainActivity().notifyBoardMessage(typeCard);
		                        }
		                    }
		                    
		                    if(progressDialog != null) {
		                        progressDialog.dismiss();
		                    }
		                } catch(Exception e) {
		                	e.printStackTrace();
		                }
		            }
		        		            
		            @Override
		            protected void onPreExecute() {
		                try {
		                    progressDialog = new ProgressDialog(SettingsActivity.this);
		                    progressDialog.setTitle("Cambio mazzo di carte");
		                    progressDialog.setMessage("Attendere prego...");
		                    // Not cancelable, so the dialog stays until onPostExecute dismisses
		                    // it.
		                    progressDialog.setCancelable(false);
		                    progressDialog.setIndeterminate(true);
		                    progressDialog.show();
		                } catch(Exception e) {
		                	e.printStackTrace();
		                }
		            }
		        }.execute((Void)null);
				
			} else if(key.equalsIgnoreCase("SpeedGame")) {
				// The value is read from the preference object; setValue updates it before
				// persisting, so it matches the stored value.
				speed = speedPreference.getValue();
				speedPreference.setSummary(CardNames.getSpeedLabel(speedPreference.getValue()));
			} else if(key.equalsIgnoreCase("StateSignGoogle")) {
				// Sign-in state is read from GoogleGameManager, not from the changed preference.
				signedInGoogle = GoogleGameManager.getInstance().hasSignedInAccount();
				signGooglePreference.setSummary(getResources().getString(signedInGoogle ? R.string.label_sign_in : R.string.label_sign_out));
			} else if(key.equalsIgnoreCase("Vibration")) {
	            vibration = sharedPreferences.getBoolean(key, vibrationDefault);
                // The resource-id overload of setSummary; vibration uses the female labels and the
                // other switches the male ones, as in onResume.
                vibrationPreference.setSummary(vibration ? R.string.label_enabled_female : R.string.label_disabled_female);
			} else if(key.equalsIgnoreCase("Music")) {
	            music = sharedPreferences.getBoolean(key, musicDefault);
                musicPreference.setSummary(music ? R.string.label_enabled_male : R.string.label_disabled_male);
			} else if(key.equalsIgnoreCase("Sound")) {
	            sound = sharedPreferences.getBoolean(key, soundDefault);
                soundPreference.setSummary(sound ? R.string.label_enabled_male : R.string.label_disabled_male);
			} else if(key.equalsIgnoreCase("Notification")) {
		 		 notificationEnabled = sharedPreferences.getBoolean(key, notificationDefault);
                 notificationPreference.setSummary(notificationEnabled? R.string.label_enabled_male : R.string.label_disabled_male);
			} else if(key.equalsIgnoreCase("PushNotificationManager")){
				
				// Gestione delle notifiche push
	            if(pushNotificationPreference != null) {
	                // The stored value for this key is ignored; the summary reflects the system
	                // notification setting.
	                pushNotificationPreference.setSummary(isNotificationEnabled() ? R.string.label_enabled_male : R.string.label_disabled_male);
	            }
			}
		} catch(Exception e) {
			e.printStackTrace();
        }
	}
    
    
	@Override
    protected void onStart() {
        super.onStart();
    }
}
