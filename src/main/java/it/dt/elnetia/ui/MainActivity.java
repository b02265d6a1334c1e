/*
 * Runs the card game's single screen host. It swaps fragments, keyed by small integer tags,
 * between a menu container and a board container, and it opens dialogs keyed by other integer
 * tags. It also links the game state held by StateGameManager with the multiplayer layer in
 * GoogleGameManager. Navigation survives restarts through default SharedPreferences keys such as
 * fragmentVisibleTag, fragmentAfterAdsToViewTag, showPopupType and
 * changeFragmentBoardGameOccupyTag, which viewFragment, showPopup and the lifecycle methods read
 * and write. Play moves forward through nextCard, which asks the game manager for the next move
 * and passes it to playCard for animation. onCreate restores the saved JSON state, then either
 * createActivitySelectFragment or the splash path picks the first screen.
 */
package it.dt.elnetia.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.board.BitmapManager;
import app.board.DebugLog;
import app.board.NetworkUtils;
import app.board.ScreenUtils;
import app.elnetia.state.CardNames;
import app.elnetia.state.ChallengerManager;
import app.elnetia.state.PendingInvite;
import app.elnetia.state.GameSettings;
import app.elnetia.state.GameStateEncoder;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.GameStateRestorer;
import app.elnetia.state.StatisticsManager;
import app.multiplayer.GoogleGameManager;
import app.multiplayer.LeaderboardHelper;
import it.dt.elnetia.service.KillAppListenerService;
import it.dt.elnetia.ui.board.BoardGameFragment;
import it.dt.elnetia.ui.board.ChangeDensityFragment;
import it.dt.elnetia.ui.board.DetailsScoreFragment;
import it.dt.elnetia.ui.board.GameSearchPlayerFragment;
import it.dt.elnetia.ui.board.HomeFragment;
import it.dt.elnetia.ui.board.InfoFragment;
import it.dt.elnetia.ui.board.MenuFragment;
import it.dt.elnetia.ui.board.SettingsFragment;
import it.dt.elnetia.ui.board.StatisticsPagerFragment;
import it.dt.elnetia.ui.board.SummaryScoreFragment;
import it.dt.elnetia.ui.board.TutorialFragment;
import it.dt.elnetia.ui.board.WaitFragment;
import it.dt.elnetia.ui.callbacks.IndexChangeListener;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Classe principale dell'applicazione: gestisce i frammenti, i popup, i suoni
 * e le azioni del gioco della Elnetia.
 */
public class MainActivity extends FragmentActivity implements IndexChangeListener,
		IndexSelectListener, View.OnClickListener {

	/**
	 * Mappa di identificativi utilizzati per gestire i suoni all'interno dell'applicazione.
	 */
	private static HashMap soundIdMap;

	/**
	 * Browser fallback for rating the app. onIndexSelected(6) starts it only when starting
	 * rateAppIntent throws ActivityNotFoundException, that is, when no installed app handles the
	 * market scheme.
	 */
	private Intent rateAppWebIntent;
	/**
	 * Opens the publisher's listing in the store app. onIndexSelected(15) falls back to
	 * publisherWebIntent when no activity can handle this intent.
	 */
	private Intent publisherMarketIntent;
	/**
	 * Menu area. updateFragmentContainers and several back-button and menu actions set it to the
	 * opposite visibility of fragmentContainer.
	 */
	private LinearLayout menuLayout;
	private Intent publisherWebIntent;
	/**
	 * This is the view with id fragmentBoardGameContainer. onResume restarts game music only while
	 * this view is visible and a board or score screen is the current tag.
	 */
	private FrameLayout fragmentContainer;
	/**
	 * Store page opened by action 26 of onIndexSelected; gamesDownloadIntent below is opened by
	 * action 27. Both intents are built once in onCreate.
	 */
	private Intent gmsDownloadIntent;
	private HomeFragment homeFragment;
	private Intent gamesDownloadIntent;
	private MenuFragment menuFragment;
	private SettingsFragment settingsFragment;
	private BoardGameFragment boardGameFragment;
	private ImageButton quickOptionsButton;
	private SummaryScoreFragment summaryScoreFragment;
	private ImageButton profileButton;
	private DetailsScoreFragment detailsScoreFragment;
	/**
	 * Holder of the quick-options button. prepareNewDeal and the summary screen show it; the
	 * details, statistics and tutorial screens and resetMultiplayerGame remove it; the menu
	 * container makes it invisible.
	 */
	private LinearLayout quickOptionsLayout;
	private StatisticsPagerFragment statisticsFragment;
	/**
	 * Background behind the profile button. The touch listener set in onCreate swaps its drawable
	 * on press and release.
	 */
	private LinearLayout profileLayout;
	private InfoFragment infoFragment;
	/**
	 * This timer, countdownTimer2 and countdownTimer3 to countdownTimer5 are only cancelled, in
	 * onDestroy, when they are non-null.
	 */
	private CountDownTimer countdownTimer;
	private TutorialFragment tutorialFragment;
	private CountDownTimer countdownTimer2;
	private WaitFragment waitFragment;
	private ChangeDensityFragment changeDensityFragment;
	private GameSearchPlayerFragment gameSearchPlayerFragment;
	/**
	 * Kept so onDestroy can cancel the splash-time restore. A cancelled AsyncTask does not run
	 * onPostExecute, so no navigation happens after destruction.
	 */
	private SplashScreenTask splashScreenTask;
	/**
	 * Same role for the restore started after the screen density changed, whose onPostExecute
	 * would otherwise call onIndexSelected(21).
	 */
	private WaitDensityChangeTask waitDensityTask;
	private CountDownTimer countdownTimer3;
	private CountDownTimer countdownTimer4;
	private CountDownTimer countdownTimer5;
	/**
	 * Most dialog fields below are created once in onCreate and are dismissed, detached from the
	 * activity and set to null in onDestroy. multiplayerDialog can also be rebuilt by
	 * showMultiplayerDialog, and multiplayerPlayModeDialog by checkStartGameMultiPlayer.
	 */
	private AbandonGameDialog abandonGameDialog;
	private AbandonMultiplayerGameDialog abandonMultiplayerGameDialog;
	/**
	 * Built lazily by checkPrivacyTerms or by action 14 of onIndexSelected, so it is often still
	 * null when onDestroy checks it.
	 */
	private GdprEuropeDialog gdprDialog;
	private NextHandDialog nextHandDialog;
	/**
	 * Passes every broadcast it receives to handleIntent. It is registered in onResume and
	 * unregistered in onPause, so it only hears broadcasts while the activity is in the
	 * foreground.
	 */
	private BroadcastReceiver notificationReceiver;
	private InactivityDialog inactivityDialog;
	private ContinueGameDialog continueGameDialog;
	/**
	 * Matches only the action notificationBroadcastReceiver.
	 */
	private IntentFilter receiverFilter;
	private SignInDialog signInDialog;
	/**
	 * Seconds value from the previous updateWaitCountdown call. A countdown sound plays only when
	 * the new value is exactly one lower.
	 */
	private int lastWaitCountdown;
	private PlayGamesUnavailableDialog playGamesUnavailableDialog;
	private FastSettingsDialog fastSettingsDialog;
	private PlayModeDialog playModeDialog;
	private MultiplayerPlayModeDialog multiplayerPlayModeDialog;
	private InvitationReceivedGameDialog invitationDialog;
	private RevengeMultiplayerDialog revengeMultiplayerDialog;
	private NoRevengeDialog noRevengeDialog;
	private NetworkErrorDialog networkErrorDialog;
	private MultiplayerDialog multiplayerDialog;
	private SearchPlayerDialog searchPlayerDialog;
	private ErrorDialog errorDialog;
	private UpdateAppDialog updateAppDialog;
	private UserInfoDialog userInfoDialog;
	private ResetStatisticsDialog resetStatisticsDialog;
	private LogoutDialog logoutDialog;
	private InfoMultiplayerDialog infoMultiplayerDialog;
	private PlayServicesUnavailableDialog playServicesUnavailableDialog;
	private PushNotificationDialog pushNotificationDialog;
	private InfoUserProfileDialog infoUserProfileDialog;
	private PlayGamesProfileDialog playGamesProfileDialog;
	private Intent contactEmailIntent;
	private Intent rateAppIntent;
	/**
	 * The same singleton that other code reaches through StateGameManager.getInstance(), so both
	 * forms read and change one shared game state.
	 */
	private StateGameManager gameManager = StateGameManager.getInstance();

	/**
	 * Flag utilizzato per memorizzare le dimensioni del layout al primo focus della finestra.
	 */
	private boolean densityCheckPending = false;

	/**
	 * Etichetta del frammento attualmente visibile.
	 */
	private int visibleFragmentTag = -1;

	/**
	 * Oggetto per la gestione dei riferimenti alle carte di gioco.
	 */
	private BoardGameFragment.PlayingCardView[] cardViews =
			new BoardGameFragment.PlayingCardView[40];
	/**
	 * Shared holder reused for every played card. playCard clears it and fills it again before
	 * passing it to BoardGameFragment.
	 */
	private final TableCards tableCards = TableCards.getInstance();
	/**
	 * Set when back is pressed on the board. While it is true, onClick ignores the quick-options
	 * and profile buttons, and nextCard shows an abandon dialog. Every hidePopup call clears it,
	 * and so do the reset and menu paths.
	 */
	private boolean popupBlocking = false;
	/**
	 * When true, showing the summary screen (tag 6) for a partial score also opens the next-hand
	 * dialog. showPopup(1) clears it.
	 */
	private boolean showPopupOnTurn = false;
	/**
	 * While true and the wait screen (tag 11) is visible, viewFragment refuses to switch to home
	 * or menu. removeWaitFragment clears it.
	 */
	private boolean waitingFragmentShown = false;

	/**
	 * Flag utilizzato quando il cambio di frammento è rimandato perché il frammento
	 * di gioco è occupato.
	 */
	private boolean occupyBoardFragment = false;

	/**
	 * Created and released on a background thread by SoundPoolLoadTask. It is null before loading
	 * finishes and after release, and every user checks for that.
	 */
	private SoundPool soundPool = null;
	/**
	 * Set to true by the load-complete listener as soon as any sample reports completion, whatever
	 * its status. Sound actions 9 to 13 of onIndexSelected do nothing until then.
	 */
	boolean soundsLoaded = false;
	/**
	 * Read only by onUserLeaveHint, together with playVideo and onBackPressedAdsFlag.
	 */
	private boolean onBackPressedAdsVideo = true;
	/**
	 * While true, back only calls stopVideoPlayback, and showPopup(1) at the end of a game does
	 * nothing.
	 */
	private boolean playVideo = false;
	/**
	 * When false, onBackPressed returns before doing anything.
	 */
	private boolean onBackPressedAdsFlag = true;
	/**
	 * Set first thing in onDestroy. isActivityDestroyed exposes it and viewFragment checks it, so
	 * late callbacks cannot start fragment transactions.
	 */
	private boolean destroying = false;
	/**
	 * True from the end of onResume until onPause, onStop or onUserLeaveHint. While it is false,
	 * showPopup stores the requested tag instead of showing it, and ads and sounds are skipped.
	 */
	private boolean resumed = false;

	/**
	 * Variabili per la visualizzazione dei toast.
	 */
	private Toast firstToast = null;
	/**
	 * The last toast of each kind is kept so the next one cancels it, which stops stale messages
	 * from queuing, and so onDestroy can cancel it.
	 */
	private Toast participantLeftToast = null;
	private Toast participantSeatToast = null;

	/**
	 * Ritorna l'identificativo del contenitore in base all'etichetta del frammento.
	 *
	 * @param tag etichetta del frammento
	 * @return identificativo del contenitore
	 */
	private int fragmentContainerIdFor(int tag) {
		// Negative tags, and tags 0, 2 and 9 (home, menu and info in viewFragment), map to the
		// menu container. Every other tag maps to the board container, e.g. 13 for the friend
		// search and 12 for the density screen.
		if (tag < 0) {
			return R.id.fragmentMenuContainer;
		}
		if (tag != 0 && tag != 2 && tag != 9) {
			return R.id.fragmentBoardGameContainer;
		}
		return R.id.fragmentMenuContainer;
	}

	/**
	 * Private preference file, separate from the default preferences. It holds the stop and
	 * restart timestamps, the privacy consent date, the sign-in flag and the flag for the one-time
	 * push-notification dialog.
	 */
	private SharedPreferences getLocalPreferences() {
		return getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. A win replaces #PUNTEGGIO_FINALE# with the two
	 * scores, e.g. 78 and 42 give "78 a 42". A tie or a loss uses the losing message. Any failure,
	 * including no app to share with, is only logged.
	 */
	private void shareScore(final int gameStateUserScore, final int gameStateAndroidScore) {
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String textMessage;
			if (gameStateUserScore > gameStateAndroidScore) {
				textMessage = "" + getResources().
						getString(R.string.bodyWinnerMessageShare).
								replace("#PUNTEGGIO_FINALE#", gameStateUserScore +
										" a " + gameStateAndroidScore);
			} else {
				textMessage = "" + getResources().getString(R.string.bodyLoseMessageShare);
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, "[Gioco di Carte su Android] - Elnetia");
			intent.putExtra(Intent.EXTRA_TEXT, textMessage);
			startActivity(Intent.createChooser(intent, "Share"));
		} catch (final Exception shareScoreEx) {
			shareScoreEx.printStackTrace();
		}
	}

	/**
	 * Records where to go once an optional ad has been handled. The multiplayer argument is not
	 * read here.
	 */
	private void showAdsThenView(final int viewFragmentTag, final boolean showAds,
								 final boolean multiplayer) {
		try {
			DebugLog.logInfo("MainActivity showAdsLoaded inizio fragmentAfterAdsToViewTag: " +
					viewFragmentTag);
			DebugLog.logInfo("MainActivity showAdsLoaded inizio viewAds: " + showAds);
			DebugLog.logInfo("MainActivity showAdsLoaded inizio fragmentVisibleTag: " +
					visibleFragmentTag);
			int afterAdsTag;
			// For the menu the screen changes before any ad and the after-ads target is set to -1,
			// so viewFragmentAfterAds later shows nothing. Every other target waits in preferences
			// until viewFragmentAfterAds reads it.
			if (viewFragmentTag == 2) {
				afterAdsTag = -1;
				viewFragment(fragmentContainerIdFor(2), 2);
			} else {
				afterAdsTag = viewFragmentTag;
			}
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Both keys are written with commit, which writes synchronously, so the stored target
			// is already on disk if the process dies during the ad.
			sharedPreferences.edit()
					.putInt("fragmentAfterAdsToViewTag", afterAdsTag)
					.putInt("fragmentVisibleTag", viewFragmentTag)
					.commit();
			DebugLog.logInfo("MainActivity showAdsLoaded POST fragmentAfterAdsToViewTag: " +
					sharedPreferences.getInt("fragmentAfterAdsToViewTag", -1234));
			// An ad is tried only when one is requested and the activity is resumed. The seed key
			// depends on inizio_partita_multiplayer. In every other case viewFragmentAfterAds
			// reads the stored target at once.
			if (showAds && isActivityResumed()) {
				AdsProviderManager.getInstance().showAds(
						gameManager.getStateGame().getStringValue(
								gameManager.getStateGame().getBoolValue(
										"inizio_partita_multiplayer") ?
										"seed_carte_multiplayer" : "seed_carte"));
			} else {
				viewFragmentAfterAds();
			}
		} catch (final Exception showAdsLoadedEx) {
			Log.e("Elnetia", "Exception MainActivity showAdsLoaded");
			showAdsLoadedEx.printStackTrace();
		}
	}

	/**
	 * Initialises the Play Games manager with this activity. onCreate calls it and every onStart
	 * calls it again; failures are only logged.
	 */
	private void initGooglePlayGames(final boolean signIn) {
		try {
			GoogleGameManager.getInstance().initialize(this);
		} catch (final Exception inizializeGooglePlayGamesEx) {
			Log.e("Elnetia",
					"Exception MainActivity inizializeGooglePlayGames");
			inizializeGooglePlayGamesEx.printStackTrace();
		}
	}

	/**
	 * Pairs with markActivityStopped: it clears the stop flag and stores the restart time in
	 * milliseconds, so checkGameInactivity can measure how long the app was away. It also restarts
	 * the application's inactivity timer.
	 */
	private void markActivityRestarted() {
		try {
			getLocalPreferences().edit()
					.putBoolean("activityOnStopSettingFlag", false)
					.putLong("dateActivityReStartSettingFlag",
							Calendar.getInstance().getTime().getTime())
					.commit();
			((CustomApplication) getApplication()).startInactivityGameTimer();
		} catch (final Exception startDateGameInactivityEx) {
			Log.e("Elnetia",
					"Exception MainActivity startDateGameInactivity");
			startDateGameInactivityEx.printStackTrace();
		}
	}

	/**
	 * startMode 0 comes from avvAmiciButton, 1 from avvCasualiButton and 2 from
	 * invitiRicevutiButton, as passed by onIndexChanged. Mode 2 keeps the current multiplayer
	 * state and opens nothing further here.
	 */
	private void startMultiplayerGame(final byte startMode) {
		try {
			// Without a network, only the network-error dialog (tag 7) is shown and no state is
			// touched.
			if (!NetworkUtils.isOnline()) {
				showPopup(7);
				return;
			}
			GoogleGameManager.getInstance().setOpponentName("");
			if (boardGameFragment != null) {
				boardGameFragment.setOpponentName("");
			}
			// Modes 0 and 1 start from a fully reset game switched to multiplayer.
			if (startMode != 2) {
				resetMultiplayerState();
			}
			StateGameManager.getInstance().setRematchMultiplayer(false);
			StateGameManager.getInstance().setSeedMultiplayer("");
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Player-count mode comes from modeMultiplayerGameSettingFlag, which
			// acceptInviteToRoom also writes, and defaults to 0.
			GoogleGameManager.getInstance().setPlayerCountMode(sharedPreferences != null ?
					sharedPreferences.getInt("modeMultiplayerGameSettingFlag", 0) : 0);
			// Mode 0 opens the friend search screen (tag 13); mode 1 opens the multiplayer dialog
			// with isBackPressed true.
			if (startMode == 0) {
				viewFragment(fragmentContainerIdFor(13), 13);
			} else if (startMode != 2) {
				showMultiplayerDialog(true, false, "");
			}
		} catch (final Exception startGameMultiPlayerEx) {
			Log.e("Elnetia",
					"Exception MainActivity startGameMultiPlayer");
			startGameMultiPlayerEx.printStackTrace();
		}
	}

	/**
	 * Verifica se sul dispositivo sono disponibili i Google Play Services.
	 *
	 * @param context contesto dell'applicazione
	 * @return <code>true</code> se disponibili o in caso di errore,
	 * <code>false</code> diversamente
	 */
	private boolean isPlayServicesAvailable(final Context context) {
		try {
			final int resultCode =
					GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			// Any result other than SUCCESS counts as unavailable, including states where the
			// services are installed but need an update.
			return resultCode == ConnectionResult.SUCCESS;
		} catch (final Exception isPlayServicesAvailableEx) {
			isPlayServicesAvailableEx.printStackTrace();
			return true;
		}
	}

	/**
	 * Only in multiplayer does this store the stop time and reset the restart time to 0. Until
	 * markActivityRestarted writes a new restart time, checkGameInactivity therefore sees a zero
	 * and skips. It also starts the application's next-hand timer.
	 */
	private void markActivityStopped() {
		try {
			if (StateGameManager.getInstance().isMultiplayer()) {
				getLocalPreferences().edit()
						.putBoolean("activityOnStopSettingFlag", true)
						.putLong("dateActivityOnStopSettingFlag",
								Calendar.getInstance().getTime().getTime())
						.putLong("dateActivityReStartSettingFlag", 0L)
						.commit();
				((CustomApplication) getApplication()).startNextSmazzataTimer();
			}
		} catch (final Exception startDateGameInactivityEx) {
			Log.e("Elnetia",
					"Exception MainActivity startDateGameInactivity");
			startDateGameInactivityEx.printStackTrace();
		}
	}

	/**
	 * The board container shows the board frame and hides the menu. The menu container also stops
	 * music and makes quick options invisible. Any other id changes nothing.
	 */
	private void updateFragmentContainers(final int containerId) {
		try {
			switch (containerId) {
				case R.id.fragmentBoardGameContainer:
					fragmentContainer.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
					break;
				case R.id.fragmentMenuContainer:
					playBackgroundMusic(false, false);
					quickOptionsLayout.setVisibility(View.INVISIBLE);
					fragmentContainer.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
					break;
				default:
			}
		} catch (Exception updateFragmentContainersEx) {
			updateFragmentContainersEx.printStackTrace();
		}
	}

	/**
	 * Only intents carrying notificationOpenActivity=true are acted on. With a signed-in user the
	 * invitation is handled now. Otherwise its extras are copied into default preferences under
	 * the same keys and sign-in is requested, and restoreInvitation later reads them back.
	 */
	private void handleIntent(final Intent intent, final String tag) {
		try {
			DebugLog.logInfo("MainaCtivity managerIntentActivity sorgente: " + tag);
			DebugLog.logInfo("MainaCtivity managerIntentActivity NOTIFICATION_ID_GAME: " +
					intent.getStringExtra("idGame"));
			DebugLog.logInfo("MainaCtivity managerIntentActivity NOTIFICATION_DISPLAY_NAME_PLAYER: " +
					intent.getStringExtra("displayNamePlayer"));
			final boolean fromNotification =
					intent.getBooleanExtra("notificationOpenActivity", false);
			DebugLog.logInfo("MainaCtivity managerIntentActivity isNotification?: " + fromNotification);
			DebugLog.logInfo("MainaCtivity managerIntentActivity isAuthFirebase?: " +
					GoogleGameManager.getInstance().hasUser());
			DebugLog.logInfo("MainaCtivity managerIntentActivity isSignedIn?: " +
					GoogleGameManager.getInstance().hasSignedInAccount());
			if (fromNotification) {
				if (GoogleGameManager.getInstance().hasUser()) {
					handleMultiplayerInvitation(intent.getBooleanExtra("invitoAccettato", false),
							intent.getStringExtra("idGame"),
							intent.getStringExtra("displayNamePlayer"),
							intent.getStringExtra("namePlayer"),
							intent.getIntExtra("notificationId", 0),
							intent.getIntExtra("variantGame", 0),
							intent.getIntExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", -1));
				} else {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putBoolean("invitoAccettato", intent.getBooleanExtra("invitoAccettato", false))
							.putString("idGame", intent.getStringExtra("idGame"))
							.putString("displayNamePlayer", intent.getStringExtra("displayNamePlayer"))
							.putString("namePlayer", intent.getStringExtra("namePlayer"))
							.putInt("notificationId", intent.getIntExtra("notificationId", 0))
							.putInt("variantGame", intent.getIntExtra("variantGame", 0))
							.putInt("minVersioneAppConsentitaPerGiocareInMultiplayer",
									intent.getIntExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", -1))
							.commit();
					// L'invito verrà gestito dopo l'autenticazione.
					GoogleGameManager.getInstance().requestSignIn(true);
				}
			}
		} catch (final Exception managerIntentEx) {
			managerIntentEx.printStackTrace();
		}
	}

	/**
	 * A null or empty game id or display name ends the call silently. The invitation is accepted
	 * or shown only when the variant is valid, the minimum version is non-zero and
	 * checkMinimumVersion passes. Otherwise it is declined, e.g. a minimum of 50 opens dialog 12
	 * and then declines.
	 */
	private void handleMultiplayerInvitation(final boolean invitoAccettato,
											 final String notificationIdGame,
											 final String displayNamePlayer,
											 final String playerName, final int notificationId,
											 final int variantGame,
											 final int minVersionePermessa) {
		try {
			DebugLog.logInfo("MainaCtivity managerInvitationMultiplayer NOTIFICATION_ID_GAME: " +
					notificationIdGame);
			DebugLog.logInfo("MainaCtivity managerInvitationMultiplayer NOTIFICATION_DISPLAY_NAME_PLAYER: " +
					displayNamePlayer);
			DebugLog.logInfo("MainaCtivity managerInvitationMultiplayer isAuthFirebase?: " +
					GoogleGameManager.getInstance().hasUser());
			DebugLog.logInfo("MainaCtivity managerInvitationMultiplayer isSignedIn?: " +
					GoogleGameManager.getInstance().hasSignedInAccount());
			if (notificationIdGame == null || notificationIdGame.equals("") ||
					displayNamePlayer == null || displayNamePlayer.equals("")) {
				return;
			}
			if (GoogleGameManager.getInstance().isValidVariantGame(variantGame) &&
					minVersionePermessa != 0 &&
					checkMinimumVersion(minVersionePermessa, true)) {
				// An invitation accepted from the notification joins at once and removes the
				// notification by its id. Otherwise the invitation dialog lets the user choose.
				if (invitoAccettato) {
					acceptInviteToRoom(notificationIdGame, displayNamePlayer,
							playerName, variantGame);
					// Cancello la notifica.
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(notificationId);
				} else {
					showInvitationPopup(notificationIdGame, playerName, displayNamePlayer,
							variantGame);
				}
			} else {
				declineInvitation(notificationIdGame);
			}
		} catch (final Exception managerMultiplayerInvitationEx) {
			managerMultiplayerInvitationEx.printStackTrace();
		}
	}

	/**
	 * Readies the board for play. Music follows the setting, settings are reloaded when no deck
	 * type is set, quick options appear, and in multiplayer an open abandon dialog is closed.
	 */
	private void prepareNewDeal() {
		try {
			playBackgroundMusic(SettingsActivity.music && isActivityResumed(), false);
			final String deckType = SettingsActivity.typeCard;
			if (deckType == null || deckType.equals("")) {
				SettingsActivity.loadSettings(PreferenceManager.getDefaultSharedPreferences(this));
			}
			quickOptionsLayout.setVisibility(View.VISIBLE);
			final StateGameManager.GameState stateGame = gameManager.getStateGame();
			if (gameManager.isMultiplayer()) {
				if (abandonMultiplayerGameDialog != null && abandonMultiplayerGameDialog.isShowing()) {
					hidePopup(0);
				}
			}
			// Decision table: an ended single-player game calls resetGame; an ended multiplayer
			// game without a rematch calls startMultiplayerMatch; an ended multiplayer rematch
			// falls to the next test. With no cards in play a new hand starts; a hand in progress
			// is left as it is, so coming back to the board resumes it.
			if (stateGame.isGameEnded() &&
					(!gameManager.isMultiplayer() || !gameManager.isRematchMultiplayer())) {
				if (gameManager.isMultiplayer()) {
					gameManager.startMultiplayerMatch(SettingsActivity.typeCard);
				} else {
					gameManager.resetGame(SettingsActivity.typeCard);
				}
			} else if (stateGame.noCardsInPlay()) {
				if (gameManager.isMultiplayer()) {
					gameManager.startNewHandMultiplayer(false, false);
				} else {
					gameManager.startNewHand(false, false);
				}
			}
		} catch (final Exception managerNuovaSmazzataEx) {
			Log.e("Elnetia",
					"Exception MainActivity managerNuovaSmazzata");
			managerNuovaSmazzataEx.printStackTrace();
		}
	}

	/**
	 * Gestione degli stati del SoundPool in base a ciò che viene eseguito nell'applicazione.
	 *
	 * @param loadSound    crea il SoundPool e carica i suoni
	 * @param resumeSound  riprende la riproduzione
	 * @param pauseSound   mette in pausa la riproduzione
	 * @param releaseSound rilascia il SoundPool
	 */
	private void manageSoundPool(final boolean loadSound, final boolean resumeSound,
								 final boolean pauseSound, final boolean releaseSound) {
		try {
			new SoundPoolLoadTask().execute(loadSound, resumeSound, pauseSound, releaseSound);
		} catch (final Exception manageSoundEx) {
			manageSoundEx.printStackTrace();
		}
	}

	/**
	 * Riproduce il suono corrispondente all'identificativo estratto dalla mappa.
	 *
	 * @param soundId identificativo del suono dalla mappa
	 */
	private void playSound(final Integer soundId) {
		try {
			new PlaySoundTask().execute(soundId);
		} catch (final Exception playSoundEx) {
			playSoundEx.printStackTrace();
		}
	}

	/**
	 * Gestione del reset del gioco dopo una partita multiplayer giocata.
	 */
	private void resetMultiplayerGame() {
		try {
			DebugLog.logInfo("MainActivity resetGiocoDopoUnaPartitaMultiplayer senza argomenti");
			popupBlocking = false;
			if (quickOptionsLayout != null) {
				quickOptionsLayout.setVisibility(View.GONE);
			}
			StateGameManager.getInstance().setRematchMultiplayer(false);
			StateGameManager.getInstance().setSeedMultiplayer("");
			StateGameManager.getInstance().getStateGame().resetHandCounter();
			if (getApplication() != null) {
				((CustomApplication) getApplication()).stopAllCountDownTimers(true);
			}
			if (boardGameFragment != null) {
				boardGameFragment.cancelTimers();
			}
			GoogleGameManager.getInstance().resetAll();
			gameManager.getStateGame().resetGame();
			saveGameState();
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity resetGiocoDopoUnaPartitaMultiplayer()");
			e.printStackTrace();
		}
	}

	/**
	 * Reset dei dati di gioco visualizzando eventualmente la pubblicità.
	 */
	private void resetAndShowAds(final boolean viewAds) {
		try {
			DebugLog.logInfo("MainActivity resetGiocoDopoUnaPartitaMultiplayer showAdsView: " +
					viewAds);
			resetMultiplayerGame();
			showAdsThenView(2, viewAds, true);
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity resetGiocoDopoUnaPartitaMultiplayer(boolean)");
			e.printStackTrace();
		}
	}

	/**
	 * Leaves a multiplayer match. The room is left, and a game that had not ended is recorded as
	 * lost 0 to 120. With the flag true (from onDestroy) preferences are set so the next launch
	 * opens the menu and no ad is shown. With false the game is reset and the menu shown after an
	 * ad.
	 */
	private void leaveMultiplayerGame(final boolean excludeOnBackPressedSummaryScore) {
		try {
			clearActivityFlags();
			((CustomApplication) getApplication()).startInactivityGameTimer();
			if (StateGameManager.getInstance().isMultiplayer()) {
				GoogleGameManager.getInstance().clearInvitesAndLeave(false);
			}
			if (!gameManager.getStateGame().isGameEnded()) {
				gameManager.getStateGame().updateDataStatisticsLeaderboard();
				StatisticsManager.getInstance().updateStatistics(getApplicationContext(), 0, 120);
			}
			if (excludeOnBackPressedSummaryScore) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putInt("fragmentVisibleTag", 2)
						.putInt("fragmentAfterAdsToViewTag", 2)
						.putInt("showPopupType", -1)
						.putInt("changeFragmentBoardGameOccupyTag", -1)
						.commit();
				resetMultiplayerGame();
			} else {
				resetAndShowAds(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both timestamps to zero, so checkGameInactivity has nothing to compare until a new stop
	 * and restart pair has been written.
	 */
	private void clearActivityFlags() {
		try {
			getLocalPreferences().edit()
					.putBoolean("activityOnStopSettingFlag", false)
					.putLong("dateActivityOnStopSettingFlag", 0L)
					.putLong("dateActivityReStartSettingFlag", 0L)
					.commit();
			((CustomApplication) getApplication()).startInactivityGameTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Judges the time between the last stop and restart. Both timestamps must be non-zero, the
	 * screen must be board, summary, details or wait (1, 6, 7, 11), the game must not have ended,
	 * and no inactivity dialog may be showing.
	 */
	private void checkGameInactivity(final int frameVisibleTag) {
		try {
			final long dateReStartActivity =
					getLocalPreferences().getLong("dateActivityReStartSettingFlag", 0L);
			final long dateStopActivity =
					getLocalPreferences().getLong("dateActivityOnStopSettingFlag", 0L);
			if ((inactivityDialog == null || !inactivityDialog.isShowing()) &&
					dateReStartActivity != 0L &&
					dateStopActivity != 0L &&
					(frameVisibleTag == 1 ||
							frameVisibleTag == 6 ||
							frameVisibleTag == 7 ||
							frameVisibleTag == 11) &&
					!gameManager.getStateGame().isGameEnded()) {
				DebugLog.logInfo("MainActivity nextCard dateStopActivity: " + dateStopActivity);
				DebugLog.logInfo("MainActivity nextCard dateReStartActivity: " + dateReStartActivity);
				// Example: stop at 1,000,000 ms and restart at 1,150,000 ms give 150,000, which is
				// above 120,000, so the match is marked as not started and dialog 2 opens.
				final long millisLastCardDiff = dateReStartActivity - dateStopActivity;
				DebugLog.logInfo("MainActivity nextCard dateReStartActivity - dateStopActivity: " +
						millisLastCardDiff);
				// Oltre due minuti di inattività la partita non può proseguire.
				if (millisLastCardDiff > 120000L) {
					gameManager.getStateGame().markMultiplayerNotStarted();
					showPopup(2);
				}
			}
			// Runs in every case, so each stop and restart gap is judged only once.
			clearActivityFlags();
		} catch (final Exception checkGameInactivityEx) {
			Log.e("Elnetia",
					"Exception MainActivity checkGameInactivity");
			checkGameInactivityEx.printStackTrace();
		}
	}

	/**
	 * Resumes play once the match is no longer shared. From the wait screen it goes to the board,
	 * or to the menu when the game has ended. On the score screens it stops the continue
	 * countdown. On the board with cards left it ends the current player's turn as excluded.
	 */
	private void continueGameAfterMultiplayer() {
		try {
			DebugLog.logInfo("MainActivity Google continueGameAfterMultiplayer fragmentVisibleTag: " +
					visibleFragmentTag);
			final int frameVisibleTag = visibleFragmentTag;
			if (frameVisibleTag == 11) {
				final int fragmentTag = StateGameManager.GameState.getInstance().isGameEnded() ? 2 : 1;
				viewFragment(fragmentContainerIdFor(fragmentTag), fragmentTag);
			} else if (frameVisibleTag == 6 || frameVisibleTag == 7) {
				if (summaryScoreFragment != null) {
					summaryScoreFragment.updateContinueButton(-1);
				}
			} else if (frameVisibleTag == 1) {
				if (!gameManager.getStateGame().noCardsInPlay()) {
					endPlayerTurnTimer(StateGameManager.getInstance().
									getStateGame().
									getIntValue("giocatore_di_turno"),
							true,
							"continueGameAfterOpponentLeftRoomMultiplayer");
				}
			}
		} catch (final Exception continueGameAfterMultiplayerEx) {
			Log.e("Elnetia",
					"Exception MainActivity continueGameAfterMultiplayer");
			continueGameAfterMultiplayerEx.printStackTrace();
		}
	}

	/**
	 * Picks the screen to show after the saved state has been restored, based on the stored
	 * fragmentVisibleTag.
	 */
	private void createActivitySelectFragment() {
		try {
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			DebugLog.logInfo("MainActivity createActivitySelectFragment FRAGMENT_VISIBLE_TAG: " +
					sharedPreferences.getInt("fragmentVisibleTag", -1));
			DebugLog.logInfo("MainActivity createActivitySelectFragment isNullGame: " +
					gameManager.getStateGame().isEmptyGame());
			final int storedTag = sharedPreferences.getInt("fragmentVisibleTag", -1);
			boolean viewStoredFragment = false;
			// A board or score screen with an empty game goes to the menu. A board whose game
			// ended or whose hand is over takes the score path of onIndexSelected(2). A score
			// screen recomputes the score and shows itself again.
			if ((storedTag == 1 ||
					sharedPreferences.getInt("fragmentVisibleTag", -1) == 6 ||
					sharedPreferences.getInt("fragmentVisibleTag", -1) == 7) &&
					gameManager.getStateGame().isEmptyGame()) {
				viewFragment(R.id.fragmentMenuContainer, 2);
			} else if (sharedPreferences.getInt("fragmentVisibleTag", -1) == 1 &&
					(gameManager.getStateGame().isGameEnded() ||
							gameManager.getStateGame().noCardsInPlay())) {
				onIndexSelected(2);
			} else if (sharedPreferences.getInt("fragmentVisibleTag", -1) == 6 ||
					sharedPreferences.getInt("fragmentVisibleTag", -1) == 7) {
				gameManager.calculateScore();
				viewStoredFragment = true;
			} else if (sharedPreferences.getInt("fragmentVisibleTag", -1) == 11) {
				if (!gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer") ||
						!gameManager.isMultiplayer()) {
					resetAndShowAds(false);
				} else if (GoogleGameManager.getInstance().isConnected()) {
					viewFragment(fragmentContainerIdFor(1), 1);
				} else {
					viewStoredFragment = true;
				}
			} else {
				viewStoredFragment = true;
			}
			// The restart time is written before the inactivity check so it pairs with the stop
			// time saved by the earlier onStop.
			markActivityRestarted();
			// These reads see any tag that a viewFragment call in the branches above has already
			// written. After a switch to the menu, for instance, the check gets 2 and does
			// nothing.
			checkGameInactivity(sharedPreferences.getInt("fragmentVisibleTag", -1));
			if (viewStoredFragment) {
				viewFragment(fragmentContainerIdFor(sharedPreferences.getInt("fragmentVisibleTag", -1)),
						sharedPreferences.getInt("fragmentVisibleTag", -1));
			}
		} catch (final Exception createActivitySelectFragmentEx) {
			Log.e("Elnetia",
					"Exception MainActivity createActivitySelectFragment");
			createActivitySelectFragmentEx.printStackTrace();
		}
	}

	/**
	 * Copies owner and deal order onto the view, skipping a null view or card, as happens for
	 * empty slots in a play.
	 */
	private void applyCardPosition(final BoardGameFragment.PlayingCardView cardView,
								   final StateGameManager.CardGame card) {
		if (cardView != null && card != null) {
			try {
				cardView.setPosition(card.getOwner());
				cardView.setOrdinamentoCarta(card.getDealOrder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Costruisce i riferimenti alle viste delle carte di gioco a partire dallo stato salvato.
	 *
	 * @return le viste delle carte, <code>null</code> in caso di errore
	 */
	public BoardGameFragment.PlayingCardView[] buildCardViews() {
		try {
			final StateGameManager.CardGame[] stateCardGames =
					gameManager.getStateGame().getCards();
			if (boardGameFragment == null &&
					getSupportFragmentManager().getFragments().size() > 0) {
				boardGameFragment =
						(BoardGameFragment) getSupportFragmentManager().getFragments().get(0);
			}
			// Each saved card is matched to its view by seed and symbol, then its owner, start
			// position, in-play and first flags, taking turn, trick position and deal order are
			// copied onto it.
			for (byte index = 0; index < stateCardGames.length; index++) {
				cardViews[index] = boardGameFragment.getCardView(
						stateCardGames[index].getSeed(),
						stateCardGames[index].getSymbol());
				cardViews[index].setPosition(stateCardGames[index].getOwner());
				cardViews[index].setPositionInit(stateCardGames[index].getPosition());
				cardViews[index].setGameIn(stateCardGames[index].isPlayed());
				cardViews[index].setElnetia(stateCardGames[index].isFirst());
				cardViews[index].setTurnoDiGioco(stateCardGames[index].getTaken());
				cardViews[index].setProgressiveDiMazzo(
						stateCardGames[index].getTrickPosition());
				cardViews[index].setOrdinamentoCarta(stateCardGames[index].getDealOrder());
			}
			return cardViews;
		} catch (final Exception buildCardViewsEx) {
			buildCardViewsEx.printStackTrace();
			return null;
		}
	}

	/**
	 * Visualizza il nome del profilo del giocatore utente.
	 *
	 * @param name nome del profilo Google Play Games
	 */
	public void setUserProfileName(final String name) {
		try {
			DebugLog.logInfo("MainActivity setVisibilityNameUserProfileView");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (boardGameFragment != null) {
							boardGameFragment.setUserName(name);
						}
					} catch (final Exception setVisibilityNameUserProfileViewRunnableEx) {
						setVisibilityNameUserProfileViewRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception setVisibilityNameUserProfileViewEx) {
			Log.e("Elnetia",
					"Exception MainActivity setVisibilityNameUserProfileView");
			setVisibilityNameUserProfileViewEx.printStackTrace();
		}
	}

	/**
	 * Visualizza la foto del profilo del giocatore utente.
	 *
	 * @param photo Uri dell'immagine
	 */
	public void setUserProfilePhoto(final Uri photo) {
		try {
			DebugLog.logInfo("MainActivity setVisibilityPhotoUserProfileView");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (boardGameFragment != null) {
							boardGameFragment.setUserPhotoUri(photo);
						}
						if (summaryScoreFragment != null) {
							summaryScoreFragment.loadUserProfile();
						}
						if (detailsScoreFragment != null) {
							detailsScoreFragment.refreshPages();
						}
					} catch (final Exception setVisibilityPhotoUserProfileViewRunnableEx) {
						setVisibilityPhotoUserProfileViewRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception setVisibilityPhotoUserProfileViewEx) {
			Log.e("Elnetia",
					"Exception MainActivity setVisibilityPhotoUserProfileView");
			setVisibilityPhotoUserProfileViewEx.printStackTrace();
		}
	}

	public Uri getProfilePhotoUri() {
		return GoogleGameManager.getInstance().getPhotoUriUser();
	}

	/**
	 * Starts or resumes a multiplayer hand. All dialogs are closed first whether or not play
	 * proceeds. Play proceeds only from menu, summary, details or wait, or when the hand is over
	 * and its score has been computed.
	 */
	public synchronized void playMultiplayer() {
		try {
			DebugLog.logDebug("MainActivity giocaMultiplayer fragmentVisibleTag: " +
					visibleFragmentTag);
			DebugLog.logDebug("MainActivity giocaMultiplayer isSmazzataFinita? " +
					StateGameManager.getInstance().getStateGame().noCardsInPlay());
			DebugLog.logDebug("MainActivity giocaMultiplayer SCORE_CALCOLATO? " +
					StateGameManager.getInstance().getStateGame().getBoolValue(
							"calc_punteggio_effettuato"));
			dismissAllDialogs();
			final int fragmentVisibleTag = visibleFragmentTag;
			if (fragmentVisibleTag == 2 ||
					fragmentVisibleTag == 6 ||
					fragmentVisibleTag == 7 ||
					fragmentVisibleTag == 11 ||
					(StateGameManager.getInstance().getStateGame().noCardsInPlay() &&
							StateGameManager.getInstance().getStateGame().
									getBoolValue("calc_punteggio_effettuato"))) {
				// Si stoppano tutti i timer pendenti.
				((CustomApplication) getApplication()).stopAllCountDownTimers(true);
				StateGameManager.getInstance().setStateGamePerPlayer(2);
				GoogleGameManager.getInstance().stopListening();
				// With the board already on screen the deal is prepared in place. Otherwise
				// viewFragment shows the board, and its tag-1 case runs prepareNewDeal itself.
				if (visibleFragmentTag == 1 && boardGameFragment != null) {
					prepareNewDeal();
					boardGameFragment.arrangeTableCards();
				} else {
					viewFragment(fragmentContainerIdFor(1), 1);
				}
			}
		} catch (final Exception giocaMultiplayerEx) {
			Log.e("Elnetia",
					"Exception MainActivity giocaMultiplayer");
			giocaMultiplayerEx.printStackTrace();
		}
	}

	/**
	 * Passes the friend list page to the search screen on the UI thread. It does nothing when that
	 * screen was never created.
	 */
	public void showFriendProfile(final com.google.android.gms.games.PlayerBuffer playerProfile,
								  final boolean canInvite,
								  final boolean isClickable) {
		try {
			DebugLog.logInfo("MainActivity showAllFriendsPlayer");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (gameSearchPlayerFragment != null) {
							gameSearchPlayerFragment.updateFriendList(
									playerProfile, canInvite, isClickable);
						}
					} catch (final Exception showAllFriendsPlayerRunnableEx) {
						showAllFriendsPlayerRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception showAllFriendsPlayerAsyncEx) {
			Log.e("Elnetia",
					"Exception MainActivity showProfilePlayer");
			showAllFriendsPlayerAsyncEx.printStackTrace();
		}
	}

	/**
	 * Before Android N every device is reported as allowing notifications. From N on the answer
	 * comes from NotificationManager, and a missing manager counts as disabled.
	 */
	public boolean areNotificationsEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			return mNotificationManager != null && mNotificationManager.areNotificationsEnabled();
		} else {
			return true;
		}
	}

	/**
	 * Visualizza il popup dell'invito ricevuto.
	 *
	 * @param notificationIdGame   identificativo della partita
	 * @param notificationPlayerId nome del giocatore
	 * @param displayNamePlayer    nome visualizzato del giocatore
	 * @param variantGame          variante di gioco
	 */
	public void showInvitationPopup(final String notificationIdGame,
									final String notificationPlayerId,
									final String displayNamePlayer,
									final int variantGame) {
		try {
			DebugLog.logInfo("MainActivity showInvitationPopup idGameParam: " + notificationIdGame);
			DebugLog.logInfo("MainActivity showInvitationPopup namePlayerParam: " + notificationPlayerId);
			DebugLog.logInfo("MainActivity showInvitationPopup displayNamePlayer: " + displayNamePlayer);
			DebugLog.logInfo("MainActivity showInvitationPopup variantGame: " + variantGame);
			if (invitationDialog != null) {
				invitationDialog.showInvitation(notificationIdGame, notificationPlayerId,
						displayNamePlayer, variantGame);
			}
		} catch (final Exception showInvitationPopupEx) {
			showInvitationPopupEx.printStackTrace();
		}
	}

	/**
	 * Dismisses every dialog listed here. The invitation, continue-game, GDPR and Play Services
	 * dialogs are not in the list and stay open.
	 */
	public void dismissAllDialogs() {
		try {
			if (abandonGameDialog != null) {
				abandonGameDialog.dismiss();
			}
			if (abandonMultiplayerGameDialog != null) {
				abandonMultiplayerGameDialog.dismiss();
			}
			if (nextHandDialog != null) {
				nextHandDialog.dismiss();
			}
			if (inactivityDialog != null) {
				inactivityDialog.dismiss();
			}
			if (signInDialog != null) {
				signInDialog.dismiss();
			}
			if (playGamesUnavailableDialog != null) {
				playGamesUnavailableDialog.dismiss();
			}
			if (fastSettingsDialog != null) {
				fastSettingsDialog.dismiss();
			}
			if (playModeDialog != null) {
				playModeDialog.dismiss();
			}
			if (multiplayerPlayModeDialog != null) {
				multiplayerPlayModeDialog.dismiss();
			}
			if (revengeMultiplayerDialog != null) {
				revengeMultiplayerDialog.dismiss();
			}
			if (noRevengeDialog != null) {
				noRevengeDialog.dismiss();
			}
			if (networkErrorDialog != null) {
				networkErrorDialog.dismiss();
			}
			if (multiplayerDialog != null) {
				multiplayerDialog.dismiss();
			}
			if (searchPlayerDialog != null) {
				searchPlayerDialog.dismiss();
			}
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
			if (updateAppDialog != null) {
				updateAppDialog.dismiss();
			}
			if (userInfoDialog != null) {
				userInfoDialog.dismiss();
			}
			if (resetStatisticsDialog != null) {
				resetStatisticsDialog.dismiss();
			}
			if (logoutDialog != null) {
				logoutDialog.dismiss();
			}
			if (infoMultiplayerDialog != null) {
				infoMultiplayerDialog.dismiss();
			}
			if (pushNotificationDialog != null) {
				pushNotificationDialog.dismiss();
			}
			if (infoUserProfileDialog != null) {
				infoUserProfileDialog.dismiss();
			}
			if (playGamesProfileDialog != null) {
				playGamesProfileDialog.dismiss();
			}
		} catch (final Exception dismissAllDialogsEx) {
			dismissAllDialogsEx.printStackTrace();
		}
	}

	/**
	 * Shows the dialog for dialogTag. When the activity is not resumed, the tag is stored in
	 * showPopupType and onResume replays it.
	 */
	public void showPopup(final int dialogTag) {
		try {
			// Se l'attività non è in primo piano il popup verrà mostrato alla ripresa.
			if (!isActivityResumed()) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit()
						.putInt("showPopupType", dialogTag)
						.commit();
				return;
			}
			// The stored tag is cleared before anything is shown, so a deferred dialog appears at
			// most once. A tag with no branch, such as -1, shows nothing.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.edit()
					.putInt("showPopupType", -1)
					.commit();
			// Tag 0, the multiplayer abandon dialog, yields to an open next-hand or inactivity
			// dialog.
			if (dialogTag == 0) {
				if (nextHandDialog != null && nextHandDialog.isShowing()) {
					return;
				}
				if (inactivityDialog != null && inactivityDialog.isShowing()) {
					return;
				}
				if (abandonMultiplayerGameDialog == null) {
					return;
				}
				abandonMultiplayerGameDialog.show();
			} else if (dialogTag == 1) {
				// Tag 1, the next-hand dialog, only appears over the board or a score screen.
				if (visibleFragmentTag != 1 &&
						visibleFragmentTag != 6 &&
						visibleFragmentTag != 7) {
					return;
				}
				showPopupOnTurn = false;
				// At the end of a game it does not cover a running video or an open rematch or
				// no-rematch dialog.
				if (gameManager.getStateGame().isGameEnded()) {
					if (playVideo) {
						return;
					}
					if (revengeMultiplayerDialog != null &&
							revengeMultiplayerDialog.isShowing()) {
						return;
					}
					if (noRevengeDialog != null &&
							noRevengeDialog.isShowing()) {
						return;
					}
				}
				if (inactivityDialog != null && inactivityDialog.isShowing()) {
					return;
				}
				if (nextHandDialog == null) {
					return;
				}
				// The abandon dialog is closed first. As hidePopup always does, this also clears
				// popupBlocking.
				hidePopup(0);
				nextHandDialog.show();
			} else if (dialogTag == 2) {
				if (inactivityDialog == null) {
					return;
				}
				hidePopup(0);
				hidePopup(1);
				inactivityDialog.show();
			} else if (dialogTag == 3) {
				hidePopup(0);
				hidePopup(1);
				hidePopup(2);
				if (abandonGameDialog == null) {
					return;
				}
				abandonGameDialog.show();
			} else if (dialogTag == 4) {
				if (invitationDialog != null) {
					invitationDialog.show();
				}
			} else if (dialogTag == 5) {
				// Tag 5 opens the rematch dialog with the current user and opponent scores.
				if (revengeMultiplayerDialog != null) {
					dismissAllDialogs();
					revengeMultiplayerDialog.showResult(gameManager.getStateGame().
									getIntValue("score_score_user"),
							gameManager.getStateGame().
									getIntValue("score_score_android"));
				}
			} else if (dialogTag == 6) {
				if (noRevengeDialog == null) {
					return;
				}
				dismissAllDialogs();
				noRevengeDialog.show();
			} else if (dialogTag == 7) {
				if (networkErrorDialog == null) {
					return;
				}
				dismissAllDialogs();
				networkErrorDialog.show();
			} else if (dialogTag == 22) {
				if (multiplayerDialog != null) {
					dismissAllDialogs();
					multiplayerDialog.show();
				}
			} else if (dialogTag == 23) {
				if (searchPlayerDialog != null) {
					dismissAllDialogs();
					searchPlayerDialog.show();
				}
			} else if (dialogTag == 10) {
				if (errorDialog == null) {
					return;
				}
				dismissAllDialogs();
				errorDialog.show();
			} else if (dialogTag == 11) {
				if (updateAppDialog == null) {
					return;
				}
				final String messageError =
						getResources().getString(R.string.message_update_app);
				updateAppDialog.showMessage(messageError);
			} else if (dialogTag == 12) {
				if (updateAppDialog == null) {
					return;
				}
				final String messageError = getResources()
						.getString(R.string.message_update_app_invitation_received_multiplayer);
				updateAppDialog.showMessage(messageError);
			} else if (dialogTag == 13) {
				if (userInfoDialog != null) {
					userInfoDialog.show();
				}
			} else if (dialogTag == 14) {
				if (resetStatisticsDialog == null) {
					return;
				}
				resetStatisticsDialog.show();
			} else if (dialogTag == 15) {
				if (logoutDialog == null) {
					return;
				}
				logoutDialog.show();
			} else if (dialogTag == 9) {
				if (infoMultiplayerDialog == null) {
					return;
				}
				infoMultiplayerDialog.show();
			} else if (dialogTag == 16) {
				final SharedPreferences sharedPreferences =
						getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
				if (pushNotificationDialog == null ||
						Build.VERSION.SDK_INT < 33 || sharedPreferences == null ||
						sharedPreferences.getBoolean("pushNotificationDialogVisualizzatoSettingFlag",
								false)) {
					return;
				}
				sharedPreferences.edit().putBoolean("pushNotificationDialogVisualizzatoSettingFlag",
						true).commit();
				pushNotificationDialog.show();
			} else if (dialogTag == 17) {
				if (infoUserProfileDialog == null) {
					return;
				}
				infoUserProfileDialog.show();
			} else if (dialogTag == 18) {
				if (playGamesProfileDialog == null) {
					return;
				}
				playGamesProfileDialog.show();
			}
		} catch (final Exception showPopupTypeEx) {
			Log.e("Elnetia",
					"Exception MainActivity showPopup");
			showPopupTypeEx.printStackTrace();
		}
	}

	public void hideInvitationPopup() {
		hidePopup(4);
	}

	public void showPlayerProfile(final String playerId) {
		try {
			DebugLog.logInfo("MainActivity showProfilePlayer");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GoogleGameManager.getInstance().showPlayerProfile(playerId);
					} catch (final Exception showProfilePlayerRunnableEx) {
						showProfilePlayerRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception showProfilePlayerEx) {
			Log.e("Elnetia",
					"Exception MainActivity showProfilePlayer");
			showProfilePlayerEx.printStackTrace();
		}
	}

	/**
	 * Closes the dialog for dialogTag; 11 and 12 both close updateAppDialog. Every call, even with
	 * an unknown tag, clears popupBlocking.
	 */
	public void hidePopup(final int dialogTag) {
		try {
			if (dialogTag == 0) {
				if (abandonMultiplayerGameDialog != null) {
					abandonMultiplayerGameDialog.dismiss();
				}
			} else if (dialogTag == 1) {
				if (nextHandDialog != null) {
					nextHandDialog.dismiss();
				}
			} else if (dialogTag == 2) {
				if (inactivityDialog != null) {
					inactivityDialog.dismiss();
				}
			} else if (dialogTag == 3) {
				if (abandonGameDialog != null) {
					abandonGameDialog.dismiss();
				}
			} else if (dialogTag == 4) {
				if (invitationDialog != null) {
					invitationDialog.dismiss();
				}
			} else if (dialogTag == 5) {
				if (revengeMultiplayerDialog != null) {
					revengeMultiplayerDialog.dismiss();
				}
			} else if (dialogTag == 6) {
				if (noRevengeDialog != null) {
					noRevengeDialog.dismiss();
				}
			} else if (dialogTag == 7) {
				if (networkErrorDialog != null) {
					networkErrorDialog.dismiss();
				}
			} else if (dialogTag == 22) {
				if (multiplayerDialog != null) {
					multiplayerDialog.dismiss();
				}
			} else if (dialogTag == 23) {
				if (searchPlayerDialog != null) {
					searchPlayerDialog.dismiss();
				}
			} else if (dialogTag == 10) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
			} else if (dialogTag == 11 || dialogTag == 12) {
				if (updateAppDialog != null) {
					updateAppDialog.dismiss();
				}
			} else if (dialogTag == 13) {
				if (userInfoDialog != null) {
					userInfoDialog.dismiss();
				}
			} else if (dialogTag == 14) {
				if (resetStatisticsDialog != null) {
					resetStatisticsDialog.dismiss();
				}
			} else if (dialogTag == 15) {
				if (logoutDialog != null) {
					logoutDialog.dismiss();
				}
			} else if (dialogTag == 9) {
				if (infoMultiplayerDialog != null) {
					infoMultiplayerDialog.dismiss();
				}
			} else if (dialogTag == 16) {
				if (pushNotificationDialog != null) {
					pushNotificationDialog.dismiss();
				}
			} else if (dialogTag == 17) {
				if (infoUserProfileDialog != null) {
					infoUserProfileDialog.dismiss();
				}
			} else if (dialogTag == 18) {
				if (playGamesProfileDialog != null) {
					playGamesProfileDialog.dismiss();
				}
			}
			popupBlocking = false;
		} catch (final Exception hidePopupEx) {
			Log.e("Elnetia", "Exception MainActivity hidePopup");
			hidePopupEx.printStackTrace();
		}
	}

	/**
	 * Asks for POST_NOTIFICATIONS on API 33 or later, only while it is not granted (0 is
	 * PackageManager.PERMISSION_GRANTED). It uses request code 101.
	 */
	public void requestNotificationPermission() {
		try {
			if (Build.VERSION.SDK_INT >= 33 &&
					ContextCompat.checkSelfPermission(this,
							"android.permission.POST_NOTIFICATIONS") != 0) {
				DebugLog.logInfo("MainActivity showPushNotificationDialog POST_NOTIFICATIONS: " +
						ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS"));
				ActivityCompat.requestPermissions(this,
						new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
			}
		} catch (final Exception requestNotificationPermissionEx) {
			requestNotificationPermissionEx.printStackTrace();
		}
	}

	/**
	 * Signs out first, then clears the user's photo and name on the board on the UI thread.
	 */
	public void signOut() {
		try {
			GoogleGameManager.getInstance().signOut();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (boardGameFragment != null) {
							boardGameFragment.setUserPhotoUri(null);
							boardGameFragment.setUserName("");
						}
					} catch (final Exception signOutRunnableEx) {
						signOutRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception signOutEx) {
			Log.e("Elnetia", "Exception MainActivity signOut");
			signOutEx.printStackTrace();
		}
	}

	public boolean isActivityDestroyed() {
		return destroying;
	}

	/**
	 * With false only the abandon lock is cleared. With true the match is left with an ad before
	 * the menu.
	 */
	public void abandonMultiplayerGame(final boolean value) {
		try {
			popupBlocking = false;
			DebugLog.logInfo("MainActivity abbandonareLaPartitaInCorsoMultiplayerComePrimo value: " +
					value);
			if (value) {
				leaveMultiplayerGame(false);
			}
		} catch (final Exception abandonEx) {
			Log.e("Elnetia",
					"Exception MainActivity abbandonareLaPartitaInCorsoMultiplayerComePrimo");
			abandonEx.printStackTrace();
		}
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Records the match as lost 0 to 120, then resets and shows the menu after an ad.
	 */
	public void abandonMultiplayerGameAsSecond() {
		try {
			StatisticsManager.getInstance().updateStatistics(getApplicationContext(), 0, 120);
			resetAndShowAds(true);
		} catch (final Exception abandonEx) {
			Log.e("Elnetia",
					"Exception MainActivity abbandonoPartitaMultiplayerComeSecondo");
			abandonEx.printStackTrace();
		}
	}

	public boolean isMultiplayerDialogShowing() {
		return multiplayerDialog != null && multiplayerDialog.isShowing();
	}

	/**
	 * Only moves from the wait screen to the board. Called on any other screen it does nothing.
	 */
	public void startNewDeal() {
		try {
			DebugLog.logInfo("MainActivity startNewSmazzata fragmentVisibleTag == WAIT_FRAGMENT_TAG? " +
					(visibleFragmentTag == 11));
			if (visibleFragmentTag == 11) {
				viewFragment(R.id.fragmentBoardGameContainer, 1);
			}
		} catch (final Exception startNewDealEx) {
			Log.e("Elnetia",
					"Exception MainActivity startNewSmazzata");
			startNewDealEx.printStackTrace();
		}
	}

	/**
	 * Order: the pending invite is cleared and the game reset to the menu without an ad. The
	 * variant is then stored as modeMultiplayerGameSettingFlag, so later multiplayer starts read
	 * the same player count, and only then is the match joined.
	 */
	public void acceptInviteToRoom(final String idGameParam, final String displayNamePlayer,
								   final String namePlayer, final int variantGame) {
		try {
			PendingInvite.getInstance().clear();
			resetAndShowAds(false);
			DebugLog.logInfo("MainaCtivity acceptInviteToRoom idGame: " + idGameParam);
			DebugLog.logInfo("MainaCtivity acceptInviteToRoom displayNamePlayer: " + displayNamePlayer);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("modeMultiplayerGameSettingFlag", variantGame).commit();
			GoogleGameManager.getInstance().setPlayerCountMode(variantGame);
			GoogleGameManager.getInstance().findFriendMatchOnline(idGameParam, variantGame);
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity acceptInviteToRoom");
			e.printStackTrace();
		}
	}

	/**
	 * Clears the waiting list, then restarts the wait room. The first argument is true only for an
	 * ended game with a rematch agreed.
	 */
	public void startNewDealAfterWait() {
		try {
			DebugLog.logInfo("MainActivity startNewSmazzataAfterWait isAllReadyForNewSmazzata");
			GoogleGameManager.getInstance().clearWaitingForPlayers();
			GoogleGameManager.getInstance().managerRcWaitingRoom(
					gameManager.getStateGame().isGameEnded() &&
							gameManager.isRematchMultiplayer(), false);
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity startNewSmazzataAfterWait");
			e.printStackTrace();
		}
	}

	public boolean isNoRevengeDialogShowing() {
		return noRevengeDialog != null && noRevengeDialog.isShowing();
	}

	/**
	 * Returns true when no consent date is stored or when the stored consent date is earlier than
	 * the policy date. It returns false when consent is on or after that date, or when either date
	 * fails to parse as dd/MM/yyyy. A null or blank dataPolicy means the date in the string
	 * resource is used.
	 */
	public boolean isPrivacyTermsUpdated(final String dataPolicy) {
		try {
			final String consentDateString =
					getLocalPreferences().getString("dataPolicyConsensoSettingFlag", "");
			if (consentDateString != null && !consentDateString.trim().equals("")) {
				final Date consentDate = new SimpleDateFormat("dd/MM/yyyy").parse(consentDateString);
				if (consentDate == null) {
					return true;
				}
				SimpleDateFormat format;
				String policyDateString;
				if (dataPolicy != null && !dataPolicy.trim().equals("")) {
					format = new SimpleDateFormat("dd/MM/yyyy");
					policyDateString = dataPolicy.trim();
				} else {
					policyDateString = getResources().getString(
							R.string.data_privacy_e_termini_di_condizioni);
					format = new SimpleDateFormat("dd/MM/yyyy");
				}
				final Date policyDate = format.parse(policyDateString);
				if (policyDate == null) {
					return false;
				}
				if (!consentDate.before(policyDate)) {
					return false;
				}
			}
			return true;
		} catch (final Exception isPrivacyTermsUpdatedEx) {
			Log.e("Elnetia", "Exception ManagerActivity isPrivacyOrAndTermsUpdate error: " +
					isPrivacyTermsUpdatedEx.getMessage());
			isPrivacyTermsUpdatedEx.printStackTrace();
		}
		return false;
	}

	/**
	 * -1 is the value this class passes to updateContinueButton whenever a score countdown must
	 * stop.
	 */
	public synchronized void stopScoreCountdown() {
		try {
			if (summaryScoreFragment != null) {
				summaryScoreFragment.updateContinueButton(-1);
			}
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity stopScoreFragmetMultiplayerCountDownTimer");
			e.printStackTrace();
		}
	}

	public boolean isRevengeDialogShowing() {
		return revengeMultiplayerDialog != null && revengeMultiplayerDialog.isShowing();
	}

	/**
	 * Stops the per-player turn timer off the UI thread through StopGameTimeTask. It is a no-op
	 * when that timer is not running.
	 */
	public void stopPlayerTimeCountdown() {
		try {
			new StopGameTimeTask().execute();
		} catch (final Exception stopTempoDiGiocoPerGiocatoreMultiplayerAsyncTaskEx) {
			stopTempoDiGiocoPerGiocatoreMultiplayerAsyncTaskEx.printStackTrace();
		}
	}

	/**
	 * The friend load is started on the UI thread; results come back through showFriendProfile.
	 */
	public void loadAllFriends(final boolean isClickable) {
		try {
			DebugLog.logInfo("MainActivity loadAllFriendsPlayer");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GoogleGameManager.getInstance().getAllFriends(isClickable);
					} catch (final Exception loadAllFriendsPlayerRunnableEx) {
						loadAllFriendsPlayerRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception loadAllFriendsPlayerAsyncEx) {
			Log.e("Elnetia",
					"Exception MainActivity loadAllFriendsPlayer");
			loadAllFriendsPlayerAsyncEx.printStackTrace();
		}
	}

	/**
	 * Updates only the multiplayer dialog's player list. Does nothing when that dialog is null.
	 */
	public void updateFriendList(final List<String> playerNames) {
		try {
			if (multiplayerDialog != null) {
				multiplayerDialog.updatePlayersList(playerNames);
			}
		} catch (final Exception updateFriendListEx) {
			updateFriendListEx.printStackTrace();
		}
	}

	/**
	 * Pushes the remaining seconds to the summary's continue button on the UI thread.
	 */
	public synchronized void updateScoreCountdown(final int seconds) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (summaryScoreFragment != null) {
							summaryScoreFragment.updateContinueButton(seconds);
						}
					} catch (final Exception updateScoreFragmetMultiplayerCountDownTimerRunnableEx) {
						updateScoreFragmetMultiplayerCountDownTimerRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception updateScoreFragmetMultiplayerCountDownTimerEx) {
			Log.e("Elnetia",
					"Exception MainActivity updateScoreFragmetMultiplayerCountDownTimer");
			updateScoreFragmetMultiplayerCountDownTimerEx.printStackTrace();
		}
	}

	/**
	 * Replays an invitation saved by handleIntent before sign-in. With nothing saved, the empty
	 * defaults make handleMultiplayerInvitation return at once.
	 */
	public void restoreInvitation() {
		try {
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			handleMultiplayerInvitation(sharedPreferences.getBoolean("invitoAccettato", false),
					sharedPreferences.getString("idGame", ""),
					sharedPreferences.getString("displayNamePlayer", ""),
					sharedPreferences.getString("namePlayer", ""),
					sharedPreferences.getInt("notificationId", 0),
					sharedPreferences.getInt("variantGame", 0),
					sharedPreferences.getInt("minVersioneAppConsentitaPerGiocareInMultiplayer", -1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMultiplayerDialogName(final String displayName) {
		try {
			if (multiplayerDialog != null) {
				multiplayerDialog.updateCountdownTimer(displayName);
			}
		} catch (final Exception updateMultiplayerDialogNameEx) {
			updateMultiplayerDialogNameEx.printStackTrace();
		}
	}

	/**
	 * Aggiorna il countdown del frammento di attesa riproducendo i suoni degli ultimi secondi.
	 *
	 * @param seconds secondi rimanenti
	 */
	public synchronized void updateWaitCountdown(final int seconds) {
		try {
			if (visibleFragmentTag != 11) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (waitFragment != null) {
							waitFragment.updateWaitMessage(seconds);
							if (seconds > 0 && seconds <= 10) {
								try {
									// A sound plays only when the count drops by exactly one: 2 to
									// 10 play the countdown (action 12) and 1 plays the final
									// sound (action 13). A jump from 7 to 5 plays nothing.
									if (lastWaitCountdown - seconds == 1) {
										onIndexSelected(seconds == 1 ? 13 : 12);
									}
								} catch (final Exception playCountdownSoundEx) {
									playCountdownSoundEx.printStackTrace();
								}
							}
							lastWaitCountdown = seconds;
						}
					} catch (final Exception updateWaitSyncFragmetMultiplayerCountDownTimerRunnableEx) {
						updateWaitSyncFragmetMultiplayerCountDownTimerRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception updateWaitSyncFragmetMultiplayerCountDownTimerEx) {
			Log.e("Elnetia",
					"Exception MainActivity updateWaitSyncFragmetMultiplayerCountDownTimer");
			updateWaitSyncFragmetMultiplayerCountDownTimerEx.printStackTrace();
		}
	}

	/**
	 * Central screen switch. Each fragment is created once, kept in a field, tagged with
	 * String.valueOf(tag) and later hidden or shown again, except for the removals below.
	 */
	public synchronized void viewFragment(final int containerId, final int fragmentTag) {
		try {
			// While the wait screen is flagged as shown and visible, jumps to home or menu are
			// refused until removeWaitFragment clears the flag.
			if (waitingFragmentShown &&
					visibleFragmentTag == 11 &&
					(fragmentTag == 0 || fragmentTag == 2)) {
				return;
			}
			// The wait screen exists only in multiplayer and is never placed over a running board.
			if (fragmentTag == 11 && !StateGameManager.getInstance().isMultiplayer()) {
				return;
			}
			if (fragmentTag == 11 && visibleFragmentTag == 1) {
				return;
			}
			// Showing the tag already on screen does nothing, as does any switch after onDestroy
			// has set destroying or once the activity is finishing.
			if (visibleFragmentTag == fragmentTag ||
					isActivityDestroyed() ||
					isFinishing()) {
				return;
			}
			occupyBoardFragment = false;
			// While board cards are animating, the switch is stored instead of done. nextCard
			// later carries out only a stored switch to the menu (tag 2); any other stored target
			// is dropped.
			if (visibleFragmentTag == 1 &&
					boardGameFragment != null &&
					boardGameFragment.isAnimating()) {
				// Il cambio di frammento viene rimandato al termine dell'animazione.
				occupyBoardFragment = true;
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit()
						.putInt("changeFragmentBoardGameOccupyTag", fragmentTag)
						.commit();
				DebugLog.logDebug(
						"MainActivity viewFragment changeFragmentBoardGameFragmentOccupy true");
				return;
			}
			updateFragmentContainers(containerId);
			final FragmentTransaction fragTransaction =
					getSupportFragmentManager().beginTransaction();
			// Home and menu are not kept together. Showing home drops the menu fragment and
			// leaving home drops the home fragment, so each is rebuilt the next time.
			if (fragmentTag == 0 && menuFragment != null) {
				fragTransaction.remove(menuFragment);
				menuFragment = null;
			}
			if (visibleFragmentTag == 0 && homeFragment != null) {
				fragTransaction.remove(homeFragment);
				homeFragment = null;
			}
			// Going from the board to the menu destroys the board fragment and its timers. Other
			// exits from the board only hide it, so coming back resumes the same views.
			if (visibleFragmentTag == 1 && fragmentTag == 2 && boardGameFragment != null) {
				fragTransaction.remove(boardGameFragment);
				boardGameFragment.cancelTimers();
				boardGameFragment = null;
			}
			if (visibleFragmentTag == 11 && fragmentTag == 11 && waitFragment != null) {
				fragTransaction.remove(waitFragment);
				waitFragment = null;
			}
			// Si nasconde il frammento visibile in precedenza.
			final Fragment currentFragment =
					getSupportFragmentManager().findFragmentByTag(String.valueOf(visibleFragmentTag));
			if (currentFragment != null) {
				fragTransaction.hide(currentFragment);
			}
			switch (fragmentTag) {
				case 0:
					if (homeFragment == null) {
						homeFragment = new HomeFragment();
						fragTransaction.add(containerId, homeFragment, String.valueOf(fragmentTag));
					}
					fragTransaction.show(homeFragment);
					break;
				case 1:
					// prepareNewDeal runs before the board is created or rearranged, so the
					// fragment sees a state that already holds a new match or hand when the
					// previous one was over.
					prepareNewDeal();
					if (boardGameFragment == null) {
						boardGameFragment = new BoardGameFragment();
						final Bundle boardGameArgs = new Bundle();
						boardGameArgs.putString("TIPO_MAZZO_DI_CARTE", SettingsActivity.typeCard);
						boardGameFragment.setArguments(boardGameArgs);
						fragTransaction.add(containerId, boardGameFragment, String.valueOf(fragmentTag));
					} else {
						boardGameFragment.arrangeTableCards();
					}
					fragTransaction.show(boardGameFragment);
					break;
				case 2:
					if (menuFragment == null) {
						menuFragment = new MenuFragment();
						fragTransaction.add(containerId, menuFragment, String.valueOf(fragmentTag));
					}
					// Entering the menu closes the fast settings dialog and runs the privacy
					// check, which can open the GDPR, Play Services or push-notification dialog.
					if (fastSettingsDialog != null) {
						fastSettingsDialog.dismiss();
					}
					checkPrivacyTerms(null, true);
					fragTransaction.show(menuFragment);
					break;
				case 3:
					if (settingsFragment == null) {
						settingsFragment = new SettingsFragment();
						final Bundle settingArg = new Bundle();
						settingsFragment.setArguments(settingArg);
						fragTransaction.add(containerId, settingsFragment, String.valueOf(fragmentTag));
					}
					fragTransaction.show(settingsFragment);
					break;
				case 6:
					// Music follows the setting only while resumed. In multiplayer the per-player
					// turn timer stops because no card is being played.
					playBackgroundMusic(SettingsActivity.music && isActivityResumed(), false);
					quickOptionsLayout.setVisibility(View.VISIBLE);
					if (gameManager.isMultiplayer()) {
						stopPlayerTimeCountdown();
					}
					StateGameManager.GameState gameStatus;
					// A new summary gets its scores as arguments; an existing one is updated in
					// place through showResult with the same three values.
					if (summaryScoreFragment == null) {
						summaryScoreFragment = new SummaryScoreFragment();
						gameStatus = gameManager.getStateGame();
						final Bundle summaryArgs = new Bundle();
						summaryArgs.putInt("PUNTEGGIO_COPPIA_UTENTE",
								gameStatus.getIntValue("score_score_user"));
						summaryArgs.putInt("PUNTEGGIO_COPPIA_ANDROID",
								gameStatus.getIntValue("score_score_android"));
						summaryArgs.putBoolean("FINE_PARTITA",
								gameStatus.getBoolValue("score_end_game"));
						summaryScoreFragment.setArguments(summaryArgs);
						fragTransaction.add(containerId, summaryScoreFragment,
								String.valueOf(fragmentTag));
					} else {
						gameStatus = gameManager.getStateGame();
						summaryScoreFragment.showResult(
								gameStatus.getIntValue("score_score_user"),
								gameStatus.getIntValue("score_score_android"),
								gameStatus.getBoolValue("score_end_game"));
					}
					fragTransaction.show(summaryScoreFragment);
					if (gameStatus.isGameEnded()) {
						// Le statistiche e le classifiche vengono aggiornate una sola volta a fine partita.
						if (!gameStatus.getBoolValue("update_data_statistics_leaderboard_end_game")) {
							DebugLog.logInfo("MainActivity viewFragment SUMMARY_SCORE_FRAGMENT " +
									"UPDATE_DATA_STATISTICS_LEADERBOARD_END_GAME");
							gameStatus.updateDataStatisticsLeaderboard();
							StatisticsManager.getInstance().updateStatistics(getApplicationContext(),
									gameManager.getStateGame().getIntValue("score_score_user"),
									gameManager.getStateGame().getIntValue("score_score_android"));
							GameSettings.getInstance().updatePunti(
									gameManager.getStateGame().getIntValue("score_score_user").intValue() >
											gameManager.getStateGame().getIntValue("score_score_android").intValue());
							// With leaderboards on, each stored counter is added to this match's
							// increment and the sum is saved under the last_increment keys. For
							// example, a stored CONT_PUNTI_CLASSIFICA of 100 and an
							// applyMultiplier result of 30 store 130. The winner flag compares
							// user and opponent scores.
							if (CardNames.leaderboardEnabled) {
								final int countUpdateRow =
										PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
												.getInt("CONT_PUNTI_CLASSIFICA", 0) +
										LeaderboardHelper.getInstance().applyMultiplier(
												gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer"),
												gameManager.getStateGame().getIntValue("score_score_user"),
												gameManager.getStateGame().getIntValue("score_score_android"));
								final int countUpdateLeaderBoardRow =
										PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
												.getInt("CONT_PUNTI_CLASSIFICA_LEADER", 0) +
										LeaderboardHelper.getInstance().getMatchScore(
												gameManager.getStateGame().getIntValue("score_score_user"),
												gameManager.getStateGame().getIntValue("score_score_android"));
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.edit()
										.putInt("last_increment_score_leaderboard", countUpdateRow)
										.putInt("leader_last_increment_score_leaderboard",
												countUpdateLeaderBoardRow)
										.putBoolean("leader_match_winner_leaderboard",
												gameManager.getStateGame().getIntValue("score_score_user").intValue() >
														gameManager.getStateGame().getIntValue(
																"score_score_android").intValue())
										.commit();
								GoogleGameManager.getInstance().updateLeaderboards();
							}
						}
						// Without leaderboards the Play Games unavailable dialog opens. A started
						// multiplayer match without a rematch yet opens the rematch dialog (tag
						// 5). In both cases an open next-hand dialog is closed.
						if (!CardNames.leaderboardEnabled) {
							if (playGamesUnavailableDialog != null) {
								playGamesUnavailableDialog.show();
							}
						} else if (gameStatus.getBoolValue("inizio_partita_multiplayer") &&
								gameManager.isMultiplayer() &&
								!gameManager.isRematchMultiplayer()) {
							showPopup(5);
						}
						if (nextHandDialog != null && nextHandDialog.isShowing()) {
							hidePopup(1);
						}
						// A finished game leaves here, so the next-hand dialog below only applies
						// to a partial score.
						break;
					}
					if (showPopupOnTurn) {
						showPopup(1);
					}
					break;
				case 7:
					quickOptionsLayout.setVisibility(View.GONE);
					playBackgroundMusic(SettingsActivity.music && isActivityResumed(), false);
					// Scores are passed only when the details screen is first created. On later
					// visits onIndexSelected(2) calls resetPages on the existing one instead.
					if (detailsScoreFragment == null) {
						detailsScoreFragment = new DetailsScoreFragment();
						detailsScoreFragment.setScores(gameManager.getTopCardsTaken(),
								gameManager.getBottomCardsTaken(),
								SettingsActivity.typeCard);
						fragTransaction.add(containerId, detailsScoreFragment,
								String.valueOf(fragmentTag));
					}
					fragTransaction.show(detailsScoreFragment);
					break;
				case 8:
					quickOptionsLayout.setVisibility(View.GONE);
					if (statisticsFragment == null) {
						statisticsFragment = new StatisticsPagerFragment();
						fragTransaction.add(containerId, statisticsFragment, String.valueOf(fragmentTag));
					} else {
						statisticsFragment.resetPager();
					}
					fragTransaction.show(statisticsFragment);
					break;
				case 9:
					if (infoFragment == null) {
						infoFragment = new InfoFragment();
						fragTransaction.add(containerId, infoFragment, String.valueOf(fragmentTag));
					}
					fragTransaction.show(infoFragment);
					break;
				case 10:
					quickOptionsLayout.setVisibility(View.GONE);
					if (tutorialFragment == null) {
						tutorialFragment = new TutorialFragment();
						fragTransaction.add(containerId, tutorialFragment,
								String.valueOf(fragmentTag));
					}
					fragTransaction.show(tutorialFragment);
					break;
				case 11:
					if (waitFragment == null) {
						waitFragment = new WaitFragment();
						fragTransaction.add(containerId, waitFragment, String.valueOf(fragmentTag));
					}
					fragTransaction.show(waitFragment);
					break;
				case 12:
					if (changeDensityFragment == null) {
						changeDensityFragment = new ChangeDensityFragment();
						fragTransaction.add(containerId, changeDensityFragment,
								String.valueOf(fragmentTag));
					}
					fragTransaction.show(changeDensityFragment);
					break;
				case 13:
					if (gameSearchPlayerFragment == null) {
						gameSearchPlayerFragment = new GameSearchPlayerFragment();
						fragTransaction.add(containerId, gameSearchPlayerFragment,
								String.valueOf(fragmentTag));
					} else {
						// An existing search screen restarts its search instead of showing old
						// results.
						gameSearchPlayerFragment.resetSearch(false);
					}
					fragTransaction.show(gameSearchPlayerFragment);
					break;
				default:
			}
			// The commit is scheduled rather than run at once, but the tag changes now, so later
			// calls already see the new screen.
			fragTransaction.commit();
			visibleFragmentTag = fragmentTag;
			// Saving the tag lets createActivitySelectFragment come back to this screen after a
			// restart. Any switch stored while the board was busy is dropped here.
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putInt("fragmentVisibleTag", visibleFragmentTag)
					.putInt("changeFragmentBoardGameOccupyTag", -1)
					.commit();
		} catch (final Exception viewFragmentEx) {
			Log.e("Elnetia",
					"Exception MainActivity viewFragment");
			viewFragmentEx.printStackTrace();
		}
	}

	/**
	 * Reads the target stored by showAdsThenView. -1 does nothing, 0 shows home and starts the
	 * splash restore, 6 shows the summary, 1 leaves the board as it is, and any other tag shows
	 * the menu.
	 */
	public void viewFragmentAfterAds() {
		try {
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			final int fragmentAfterAdsToViewTag =
					sharedPreferences.getInt("fragmentAfterAdsToViewTag", -1);
			DebugLog.logInfo("MainActivity viewFragmentAfterAds fragmentAfterAdsToViewTag: " +
					fragmentAfterAdsToViewTag);
			if (fragmentAfterAdsToViewTag != -1) {
				if (fragmentAfterAdsToViewTag == 0) {
					viewFragment(R.id.fragmentMenuContainer, 0);
					splashScreenTask = new SplashScreenTask();
					splashScreenTask.execute();
				} else if (fragmentAfterAdsToViewTag == 6) {
					viewFragment(R.id.fragmentBoardGameContainer, 6);
				} else if (fragmentAfterAdsToViewTag != 1) {
					viewFragment(R.id.fragmentMenuContainer, 2);
				}
			}
			// The target is reset to -1 afterwards, so a second call, e.g. from a late ad
			// callback, shows nothing.
			sharedPreferences.edit().putInt("fragmentAfterAdsToViewTag", -1).commit();
		} catch (final Exception viewFragmentAfterAdsEx) {
			Log.e("Elnetia",
					"Exception MainActivity viewFragmentAfterAds");
			viewFragmentAfterAdsEx.printStackTrace();
		}
	}

	/**
	 * Accensione o spegnimento della musica di sottofondo dell'applicazione.
	 *
	 * @param value     <code>true</code> se attiva, <code>false</code> se disattivata
	 * @param isDestroy <code>true</code> se rilascia le risorse audio
	 */
	public void playBackgroundMusic(final boolean value, final boolean isDestroy) {
		try {
			new BackgroundMusicTask().execute(value, isDestroy);
		} catch (final Exception manageBackgroundMusicEx) {
			manageBackgroundMusicEx.printStackTrace();
		}
	}

	/**
	 * Reuses the dialog when it exists. Opening it closes every other dialog listed in
	 * dismissAllDialogs.
	 */
	public void showMultiplayerDialog(final boolean isBackPressed,
									  final boolean isAutomaticStart,
									  final String displayNamePlayer) {
		try {
			dismissAllDialogs();
			if (multiplayerDialog == null) {
				multiplayerDialog = new MultiplayerDialog(this);
			}
			multiplayerDialog.showWithPlayers(null, isBackPressed, isAutomaticStart,
					displayNamePlayer);
		} catch (final Exception showMultiplayerPopupEx) {
			showMultiplayerPopupEx.printStackTrace();
		}
	}

	/**
	 * Records the received card choice in the game state, then plays it without dealing new cards.
	 */
	public synchronized void setPlayerPositions(final byte position, final byte seedAndValue) {
		try {
			gameManager.selectCard(position, seedAndValue);
			playCard(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ignoreEvent(final String ignoreEventMessage, final int errorResponseCode) {
	}

	/**
	 * Moves play forward by one step. Calls that do not come from the board graphics are ignored
	 * unless the state is playable; every call that passes marks the state playable again.
	 */
	public synchronized void nextCard(final boolean chiamataDalRandomSelectCardCountdownTimer,
									  final String chiamatoDa,
									  final boolean chiamataDallaGraficaBool) {
		try {
			DebugLog.logInfo("MainActivity nextCard sorgente: " + chiamatoDa);
			DebugLog.logInfo("MainActivity nextCard changeFragmentBoardGameFragmentOccupy: " +
					occupyBoardFragment);
			DebugLog.logInfo("MainActivity nextCard chiamataDalRandomSelectCardCountdownTimer: " +
					chiamataDalRandomSelectCardCountdownTimer);
			DebugLog.logInfo("MainActivity nextCard chiamataDallaGraficaBool: " +
					chiamataDallaGraficaBool);
			DebugLog.logInfo("MainActivity nextCard isEseguiNextCardMetodoFlag: " +
					StateGameManager.getInstance().isPlayable());
			if (!chiamataDallaGraficaBool && !StateGameManager.getInstance().isPlayable()) {
				return;
			}
			StateGameManager.getInstance().setPlayable(true);
			// A switch deferred by viewFragment is honoured only when it pointed to the menu. The
			// flag is cleared either way, so other deferred targets are lost.
			if (occupyBoardFragment) {
				occupyBoardFragment = false;
				final int changeFragmentBoardGameTag =
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
								getInt("changeFragmentBoardGameOccupyTag", -1);
				if (changeFragmentBoardGameTag == 2) {
					viewFragment(fragmentContainerIdFor(changeFragmentBoardGameTag),
							changeFragmentBoardGameTag);
					return;
				}
			}
			// Once the game has ended, play stops and the score path of onIndexSelected(2) runs
			// instead.
			if (gameManager.getStateGame().isGameEnded()) {
				onIndexSelected(2);
				return;
			}
			// After a back press on the board, a single-player game shows its abandon dialog and
			// stops here. A multiplayer game shows its own abandon dialog but keeps playing.
			if (popupBlocking) {
				if (!gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer")) {
					showPopup(3);
					return;
				}
				showPopup(0);
			}
			// Ads are preloaded only while progressivo_carta is between 4 and 32 inclusive.
			if (gameManager.getStateGame().getIntValue("progressivo_carta").intValue() >= 4 &&
					gameManager.getStateGame().getIntValue("progressivo_carta").intValue() <= 32) {
				AdsProviderManager.getInstance().loadAds(
						gameManager.getStateGame().getStringValue(
								gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer") ?
										"seed_carte_multiplayer" : "seed_carte"));
			}
			// A match started in multiplayer that is no longer multiplayer marks the peer ready
			// once. If it is then bottom's turn with cards left to deal and either side lacks
			// three cards, a deal (playCard(true)) runs instead of the next card.
			if (gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer") &&
					!gameManager.isMultiplayer()) {
				DebugLog.logInfo("MainActivity nextCard check isPlayCardOpponentIsReady: " +
						GoogleGameManager.getInstance().isReady());
				DebugLog.logInfo("MainActivity nextCard check getCarteDelMazzoDaDistribuire: " +
						gameManager.getStateGame().getCardsToDeal());
				DebugLog.logInfo("MainActivity nextCard check giocatore di turno: " +
						gameManager.getStateGame().getIntValue("giocatore_di_turno"));
				DebugLog.logInfo("MainActivity nextCard numero carte top: " +
						gameManager.getPlayer((byte) 0).countCards());
				DebugLog.logInfo("MainActivity nextCard numero carte bottom: " +
						gameManager.getPlayer((byte) 1).countCards());
				if (!GoogleGameManager.getInstance().isReady()) {
					GoogleGameManager.getInstance().setReady(true, "NEXT_CARD");
					if (gameManager.getStateGame().getIntValue("giocatore_di_turno").intValue() == 1 &&
							gameManager.getStateGame().getCardsToDeal() != 0 &&
							(gameManager.getPlayer((byte) 0).countCards() != 3 ||
									gameManager.getPlayer((byte) 1).countCards() != 3)) {
						playCard(true);
						return;
					}
				}
			}
			// The game manager picks the next move, then playCard turns it into an animation.
			gameManager.nextCardToPlay(false, false);
			playCard(false);
		} catch (final Exception nextCardEx) {
			Log.e("Elnetia",
					"Exception MainActivity nextCard(bool)");
			nextCardEx.printStackTrace();
		}
	}

	public void showWaitFragment() {
		viewFragment(R.id.fragmentBoardGameContainer, 11);
	}

	/**
	 * Acts only when the game ended with a non-zero score and the next-hand timer is still
	 * running.
	 */
	public void noRevengeGameMessage() {
		try {
			DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage SCORE_END_GAME: " +
					gameManager.getStateGame().getBoolValue("score_end_game"));
			DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage SCORE_SCORE_ANDROID: " +
					gameManager.getStateGame().getIntValue("score_score_android"));
			DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage SCORE_SCORE_USER: " +
					gameManager.getStateGame().getIntValue("score_score_user"));
			DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage isRivincitaMultiplayer: " +
					gameManager.isRematchMultiplayer());
			DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage fragmentVisibleTag: " +
					visibleFragmentTag);
			if (getApplication() != null) {
				DebugLog.logInfo(
						"MainActivity noRevengeGameMultiplayerMessage isNextSmazzataMultiplayerCountDownTimerRun: " +
								((CustomApplication) getApplication()).isNextSmazzataRunning());
			}
			if (gameManager.getStateGame().getBoolValue("score_end_game") &&
					(gameManager.getStateGame().getIntValue("score_score_android").intValue() > 0 ||
							gameManager.getStateGame().getIntValue("score_score_user").intValue() > 0) &&
					getApplication() != null &&
					((CustomApplication) getApplication()).isNextSmazzataRunning()) {
				final int frameVisibleTag = visibleFragmentTag;
				// On the board or a score screen the rematch is cancelled and the countdowns
				// stopped. On the wait screen the timer stops and the menu appears. Any other
				// screen leaves everything unchanged and shows no dialog.
				if (frameVisibleTag == 1 ||
						frameVisibleTag == 6 ||
						frameVisibleTag == 7) {
					StateGameManager.getInstance().setRematchMultiplayer(false);
					if (summaryScoreFragment != null) {
						summaryScoreFragment.updateContinueButton(-1);
					}
					if (getApplication() != null) {
						((CustomApplication) getApplication()).stopNextSmazzataTimer();
					}
				} else if (frameVisibleTag == 11) {
					if (getApplication() != null) {
						((CustomApplication) getApplication()).stopNextSmazzataTimer();
					}
					viewFragment(fragmentContainerIdFor(2), 2);
				} else {
					return;
				}
				showPopup(6);
			}
		} catch (final Exception noRevengeGameMultiplayerMessageEx) {
			Log.e("Elnetia",
					"Exception MainActivity noRevengeGameMultiplayerMessage");
			noRevengeGameMultiplayerMessageEx.printStackTrace();
		}
	}

	/**
	 * In multiplayer all dialogs close and the wait room restarts. Otherwise playMultiplayer
	 * applies its own screen checks. The argument is not read.
	 */
	public void waitRoomNewDeal(final boolean callNewMatch) {
		try {
			DebugLog.logDebug(
					"MainActivity waitRoomNuovaSmazzataMultiplayer isAllReadyForNewSmazzata isMultiplayer? " +
							StateGameManager.getInstance().isMultiplayer());
			if (StateGameManager.getInstance().isMultiplayer()) {
				dismissAllDialogs();
				startNewDealAfterWait();
			} else {
				playMultiplayer();
			}
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity waitRoomNuovaSmazzataMultiplayer");
			e.printStackTrace();
		}
	}

	/**
	 * Handles leaving a score screen, either through back or through an explicit continue (accetta
	 * true).
	 */
	public void onBackPressedSummaryScore(final boolean accetta) {
		try {
			DebugLog.logInfo("MainActivity onBackPressed SUMMARY_SCORE_FRAGMENT_TAG");
			DebugLog.logInfo("MainActivity onBackPressed stateGameManager.getStateGame().isPartitaFinita()? " +
					gameManager.getStateGame().isGameEnded());
			DebugLog.logInfo("MainActivity onBackPressed isRivincitaMultiplayer? " +
					gameManager.isRematchMultiplayer());
			DebugLog.logInfo("MainActivity onBackPressed isMultiplayer? " + gameManager.isMultiplayer());
			final int dealer = gameManager.getStateGame().getIntValue("giocatore_mazziere");
			DebugLog.logInfo("MainActivity onBackPressed GIOCATORE_MAZZIERE == BOTTOM_TABLE_POSITION? " +
					(dealer == 1));
			// An explicit continue of an unfinished multiplayer match clears the after-ads target.
			// When a rematch answer is open, or the game ended on the board, the rematch is
			// refused and the no-rematch dialog shown.
			if (accetta) {
				if (gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer") &&
						!gameManager.getStateGame().isGameEnded()) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putInt("fragmentAfterAdsToViewTag", -1)
							.commit();
				}
				if (isRevengeDialogShowing() ||
						isNoRevengeDialogShowing() ||
						(gameManager.getStateGame().isGameEnded() && visibleFragmentTag == 1)) {
					showPopup(6);
					setRevengeGame(false);
					return;
				}
			}
			if (!isRevengeDialogShowing()) {
				final int frameVisibleTag = visibleFragmentTag;
				if (frameVisibleTag == 6 || frameVisibleTag == 7 || accetta) {
					// A finished multiplayer match without a rematch simply resets to the menu.
					if (gameManager.getStateGame().isGameEnded() &&
							gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer") &&
							!gameManager.isRematchMultiplayer()) {
						resetAndShowAds(false);
						return;
					}
					gameManager.setStateGame(2);
					if (gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer")) {
						final int currentTag = visibleFragmentTag;
						if (currentTag != 6 && currentTag != 7 && !accetta) {
							return;
						}
						// When ready, a non-finished game where bottom is not the dealer plays at
						// once, as it also does with no application object. Otherwise a running
						// close-room timer shows the wait screen, and if none is running the
						// matchmaker timer starts. Not ready means waiting in the room.
						if (GoogleGameManager.getInstance().isReadyToPlay()) {
							final boolean dealerIsBottom =
									CardNames.getPlayerSeat(StateGameManager.getInstance().getStateGame().
											getIntValue("giocatore_mazziere").byteValue()) == 1;
							if (!gameManager.getStateGame().isGameEnded() && !dealerIsBottom ||
									getApplication() == null) {
								playMultiplayer();
								return;
							}
							if (((CustomApplication) getApplication()).isCloseRoomRunning()) {
								viewFragment(fragmentContainerIdFor(11), 11);
								return;
							}
							((CustomApplication) getApplication()).startMatchMakerRunTransactionTimer();
							return;
						}
						waitRoomNewDeal(gameManager.getStateGame().isGameEnded() &&
								gameManager.isRematchMultiplayer());
						return;
					}
					// Single-player: countdowns and timers stop before the board is shown again.
					stopScoreCountdown();
					if (getApplication() != null) {
						((CustomApplication) getApplication()).stopNextSmazzataTimer();
						stopPlayerTimeCountdown();
					}
					viewFragment(R.id.fragmentBoardGameContainer, 1);
				}
			}
		} catch (final Exception onBackPressedSummaryScoreEx) {
			Log.e("Elnetia",
					"Exception MainActivity onBackPressedSummaryScore");
			onBackPressedSummaryScoreEx.printStackTrace();
		}
	}

	/**
	 * Restarts the challenger search on the UI thread, but only while the search screen (tag 13)
	 * is on screen.
	 */
	public void refreshChallengerList() {
		try {
			DebugLog.logInfo("MainActivity refreshListaSfidanti");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (gameSearchPlayerFragment != null && visibleFragmentTag == 13) {
							gameSearchPlayerFragment.resetSearch(false);
						}
					} catch (final Exception refreshListaSfidantiRunnableEx) {
						refreshListaSfidantiRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception refreshListaSfidantiEx) {
			Log.e("Elnetia",
					"Exception MainActivity refreshListaSfidanti");
			refreshListaSfidantiEx.printStackTrace();
		}
	}

	/**
	 * Aggiornamento statistiche visualizzate.
	 */
	public void refreshStatistics() {
		try {
			DebugLog.logInfo("MainActivity setRefreshStatistics");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (statisticsFragment != null) {
							statisticsFragment.resetPager();
						}
					} catch (final Exception refreshStatisticsRunnableEx) {
						refreshStatisticsRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception refreshStatisticsEx) {
			Log.e("Elnetia",
					"Exception MainActivity setRefreshStatistics");
			refreshStatisticsEx.printStackTrace();
		}
	}

	/**
	 * Rimuove il messaggio di rivincita e mostra quello di rivincita negata.
	 */
	public void removeRevengeMessage() {
		try {
			DebugLog.logInfo("MainActivity removeRevengeMessage revengeGameMultiplayerDialog != null: " +
					(revengeMultiplayerDialog != null));
			// Acts only while the rematch dialog is open. It then cancels the rematch, stops the
			// next-hand timer and countdown, and replaces the dialog with the no-rematch one.
			if (revengeMultiplayerDialog != null && revengeMultiplayerDialog.isShowing()) {
				DebugLog.logInfo("MainActivity noRevengeGameMultiplayerMessage isShowing true");
				hidePopup(5);
				StateGameManager.getInstance().setRematchMultiplayer(false);
				if (getApplication() != null) {
					((CustomApplication) getApplication()).stopNextSmazzataTimer();
				}
				if (summaryScoreFragment != null) {
					summaryScoreFragment.updateContinueButton(-1);
				}
				showPopup(6);
			}
		} catch (final Exception removeRevengeMessageEx) {
			Log.e("Elnetia",
					"Exception MainActivity removeRevengeMessage");
			removeRevengeMessageEx.printStackTrace();
		}
	}

	/**
	 * Closes the wait phase. A partial score or an ended game on the wait screen returns to the
	 * menu. An ended, non-empty game with a full score also shows the no-rematch dialog.
	 */
	public void removeWaitFragment(final boolean isScorePartial) {
		try {
			waitingFragmentShown = false;
			if (abandonMultiplayerGameDialog != null && abandonMultiplayerGameDialog.isShowing()) {
				hidePopup(0);
			}
			if ((isScorePartial || gameManager.getStateGame().isGameEnded()) &&
					visibleFragmentTag == 11) {
				viewFragment(R.id.fragmentMenuContainer, 2);
			}
			if (!isScorePartial && gameManager.getStateGame().isGameEnded() &&
					!gameManager.getStateGame().isEmptyGame()) {
				showPopup(6);
			}
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity removeWaitFragment");
			e.printStackTrace();
		}
	}

	/**
	 * Turns the current move into an animation on the board.
	 */
	public void playCard(final boolean isRequiredDealCards) {
		try {
			DebugLog.logInfo("MainActivity cardToPlay 1 distribuisciLeCarte: " + isRequiredDealCards);
			// With no board, or while it animates, nothing is drawn. Multiplayer asks the
			// application timer to retry later; single-player drops the request.
			if (boardGameFragment == null || boardGameFragment.isAnimating()) {
				DebugLog.logInfo("MainActivity cardToPlay 1 boardGameFragment == null? " +
						(boardGameFragment == null));
				if (boardGameFragment != null) {
					DebugLog.logInfo("MainActivity cardToPlay 1 boardGameFragment.isOccupato()? " +
							boardGameFragment.isAnimating());
				}
				DebugLog.logInfo("MainActivity cardToPlay 1 isMultiplayer()? " +
						gameManager.isMultiplayer());
				DebugLog.logInfo("MainActivity cardToPlay 1 fragmentVisibleTag != " +
						"BOARD_GAME_FRAGMENT_TAG? " + (visibleFragmentTag != 1));
				DebugLog.logInfo("MainActivity cardToPlay 1 fragmentVisibleTag: " +
						visibleFragmentTag);
				if (StateGameManager.getInstance().isMultiplayer() &&
						getApplication() != null) {
					// Le carte verranno distribuite al termine dell'animazione.
					((CustomApplication) getApplication()).
							startCardToPlayTimer(isRequiredDealCards);
				}
				return;
			}
			DebugLog.logInfo("MainActivity cardToPlay 2");
			DebugLog.logInfo("MainActivity cardToPlay 3");
			DebugLog.logInfo("MainActivity cardToPlay isMultiplayer? " + gameManager.isMultiplayer());
			if (gameManager.isMultiplayer()) {
				hidePopup(0);
			}
			final StateGameManager.GameState stateGame = gameManager.getStateGame();
			final StateGameManager.CardToPlay cardToPlay = stateGame.getCardToPlay();
			DebugLog.logInfo("MainActivity cardToPlay cardToPlay == null? " + (cardToPlay == null));
			if (cardToPlay == null) {
				return;
			}
			// Each slot is cleared and refilled, so no view from the previous play can remain.
			// Every card found is mapped to its view by seed and symbol and gets its owner and
			// deal order.
			tableCards.clearCards();
			tableCards.setTopCardPlayed(cardToPlay.getTopCardGamePlayed() != null ?
					boardGameFragment.getCardView(cardToPlay.getTopCardGamePlayed().getSeed(),
							cardToPlay.getTopCardGamePlayed().getSymbol()) : null);
			applyCardPosition(tableCards.getTopCardPlayed(), cardToPlay.getTopCardGamePlayed());
			tableCards.setBottomCardPlayed(cardToPlay.getBottomCardGamePlayed() != null ?
					boardGameFragment.getCardView(cardToPlay.getBottomCardGamePlayed().getSeed(),
							cardToPlay.getBottomCardGamePlayed().getSymbol()) : null);
			applyCardPosition(tableCards.getBottomCardPlayed(), cardToPlay.getBottomCardGamePlayed());
			tableCards.setNextTopCard(cardToPlay.getNextTopCard() != null ?
					boardGameFragment.getCardView(cardToPlay.getNextTopCard().getSeed(),
							cardToPlay.getNextTopCard().getSymbol()) : null);
			applyCardPosition(tableCards.getNextTopCard(), cardToPlay.getNextTopCard());
			tableCards.setNextBottomCard(cardToPlay.getNextBottomCard() != null ?
					boardGameFragment.getCardView(cardToPlay.getNextBottomCard().getSeed(),
							cardToPlay.getNextBottomCard().getSymbol()) : null);
			applyCardPosition(tableCards.getNextBottomCard(), cardToPlay.getNextBottomCard());
			// A turn value of 2 is replaced by ultimo_gioc_presa_carte_banco; any other value is
			// used as it is.
			tableCards.setPlayerTurn(cardToPlay.getPlayerTurn() == 2 ?
					stateGame.getIntValue("ultimo_gioc_presa_carte_banco").byteValue() :
					cardToPlay.getPlayerTurn());
			tableCards.setElnetiaSuit((byte) stateGame.getElnetiaSuit());
			DebugLog.logInfo("MainActivity cardToPlay cardToPlay.getGiocatoreDiTurno(): " +
					CardNames.getSideName(cardToPlay.getPlayerTurn()));
			DebugLog.logInfo("MainActivity cardToPlay cardToPlay.getTopCardGamePlayed() == null ? : " +
					(cardToPlay.getTopCardGamePlayed() == null));
			DebugLog.logInfo("MainActivity cardToPlay cardToPlay.getBottomCardGamePlayed() == null ? : " +
					(cardToPlay.getBottomCardGamePlayed() == null));
			DebugLog.logInfo("MainActivity cardToPlay stateGameManager.isMultiplayer()? : " +
					gameManager.isMultiplayer());
			DebugLog.logInfo("MainActivity cardToPlay distribuisciLeCarte: " + isRequiredDealCards);
			// Choice of animation: dealing when requested; moving the player's cards when it is
			// top's turn with a top card already played, or bottom's turn with no bottom card yet;
			// otherwise the card a player selected.
			if (isRequiredDealCards) {
				boardGameFragment.nextCardToPlay(tableCards);
			} else if ((cardToPlay.getPlayerTurn() == 0 &&
					cardToPlay.getTopCardGamePlayed() != null) ||
					(cardToPlay.getPlayerTurn() == 1 &&
							cardToPlay.getBottomCardGamePlayed() == null)) {
				boardGameFragment.animatePlayerCards(
						tableCards.getPlayerTurn(), false, tableCards);
			} else {
				boardGameFragment.animateCardSelectedByPlayer(tableCards);
			}
			// In multiplayer si comunica all'avversario la carta selezionata.
			if (gameManager.isMultiplayer() &&
					!isRequiredDealCards && cardToPlay.getPlayerTurn() == 1 &&
					cardToPlay.getBottomCardGamePlayed() != null &&
					cardToPlay.getBottomCardGamePlayed().getPosition() == 1) {
				DebugLog.logInfo("MainActivity cardToPlay send message CARD_SELECTED_MESSAGE_TYPE");
				GoogleGameManager.getInstance().sendMessagePlayer(
						GameStateEncoder.getInstance().encodeState(new String[]{"b"}, cardToPlay));
			}
		} catch (final Exception playCardEx) {
			playCardEx.printStackTrace();
		}
	}

	/**
	 * Passes the new deck type to every screen that draws cards, skipping screens not yet created.
	 */
	public void notifyBoardMessage(final String deckType) {
		try {
			if (boardGameFragment != null) {
				boardGameFragment.setDeckType(deckType);
			}
			if (detailsScoreFragment != null) {
				detailsScoreFragment.setCardType(deckType);
			}
		} catch (final Exception deckTypeEx) {
			deckTypeEx.printStackTrace();
		}
	}

	/**
	 * Full reset followed by switching the state to multiplayer, with every listed dialog closed.
	 */
	public void resetMultiplayerState() {
		try {
			resetMultiplayerGame();
			gameManager.getStateGame().resetGame();
			gameManager.setMultiplayer(true);
			dismissAllDialogs();
		} catch (final Exception resetMatchEx) {
			Log.e("Elnetia",
					"Exception MainActivity resetMultiplayerGame");
			resetMatchEx.printStackTrace();
		}
	}

	public void stopVideoPlayback() {
	}

	/**
	 * Outside multiplayer no rematch is kept, and asking for one shows the no-rematch dialog. In
	 * multiplayer the choice is stored; refusing stops the summary countdown and calls
	 * deleteMe(true), while accepting starts the countdown.
	 */
	public void setRevengeGame(final boolean isRevengeGame) {
		try {
			if (!gameManager.isMultiplayer()) {
				gameManager.setRematchMultiplayer(false);
				if (isRevengeGame) {
					showPopup(6);
				}
				return;
			}
			gameManager.setRematchMultiplayer(isRevengeGame);
			if (!isRevengeGame) {
				if (summaryScoreFragment != null) {
					summaryScoreFragment.updateContinueButton(-1);
				}
				GoogleGameManager.getInstance().deleteMe(true);
			} else {
				if (summaryScoreFragment != null) {
					summaryScoreFragment.startCountdown();
				}
			}
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity revengeGameMultiplayer");
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same conditions as showPopup(16), so the push-notification dialog is only
	 * requested when it can still be shown.
	 */
	public void checkPushNotification() {
		try {
			final SharedPreferences sharedPreferences =
					getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
			if (Build.VERSION.SDK_INT >= 33 && sharedPreferences != null &&
					!sharedPreferences.getBoolean("pushNotificationDialogVisualizzatoSettingFlag",
							false)) {
				showPopup(16);
			}
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity checkPushNotification");
			e.printStackTrace();
		}
	}

	/**
	 * Salva lo stato della partita nelle preferenze.
	 */
	public void saveGameState() {
		try {
			StateGameManager.getInstance().getStateGame().
					updatePointsEarnedLevel(GameSettings.getInstance().getStringHashMapStoricoPuntiGuadagnatiUtentiApp());
		} catch (Exception ex) {
		}
		try {
			// These five JSON keys are the ones read back by GameStateRestorer in onCreate and in both
			// loading tasks; renaming one breaks restore.
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putString("jsonCardGameTopPlayer",
							gameManager.getStateGame().topCardsToJson())
					.putString("jsonCardGameBottomPlayer",
							gameManager.getStateGame().bottomCardsToJson())
					.putString("jsonStringMap",
							gameManager.getStateGame().stringValuesToJson())
					.putString("jsonIntegerMap",
							gameManager.getStateGame().intValuesToJson())
					.putString("jsonBooleanMap",
							gameManager.getStateGame().boolValuesToJson())
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChallengerManager.getInstance().persistChallengers(this);
		AdsProviderManager.getInstance().saveData();
	}

	/**
	 * Risultato del contenuto restituito nell'attività creata.
	 *
	 * @param requestCode quale risposta richiesta
	 * @param resultCode  risultato dell'attività finita
	 * @param intent      <code>Intent</code> con le informazioni del risultato
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Every result, whatever the request code, is also passed to GoogleGameManager.
		super.onActivityResult(requestCode, resultCode, intent);
		GoogleGameManager.getInstance().onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		try {
			DebugLog.logInfo("MainActivity onBackPressed fragmentVisibleTag: " +
					visibleFragmentTag + " playVideo: " + playVideo);
			DebugLog.logInfo("MainActivity onBackPressed onBackPressedAdsVideo: " +
					onBackPressedAdsFlag);
			if (!onBackPressedAdsFlag) {
				return;
			}
			if (playVideo) {
				stopVideoPlayback();
				return;
			}
			switch (visibleFragmentTag) {
				case -1:
				case 0:
					return;
				case 1:
					// A fine mazzo in multiplayer il tasto indietro viene ignorato.
					if (gameManager.isMultiplayer() &&
							gameManager.getStateGame().getIntValue("progressivo_carta").intValue() == 36) {
						return;
					}
					// The lock is set before the animation check. A press during an animation
					// therefore opens no dialog now, but the next nextCard call shows the abandon
					// dialog.
					popupBlocking = true;
					if (boardGameFragment != null && !boardGameFragment.isAnimating()) {
						if (gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer")) {
							showPopup(0);
							return;
						}
						showPopup(3);
						popupBlocking = true;
					}
					return;
				// Settings, tag 4 and info return to the menu through the viewFragment call after
				// the switch.
				case 3:
				case 4:
				case 9:
					break;
				case 6:
					onBackPressedSummaryScore(false);
					return;
				// Back from the details returns to the summary.
				case 7:
					viewFragment(R.id.fragmentBoardGameContainer, 6);
					return;
				case 8:
					menuLayout.setVisibility(View.VISIBLE);
					fragmentContainer.setVisibility(View.GONE);
					break;
				case 10:
					menuLayout.setVisibility(View.VISIBLE);
					fragmentContainer.setVisibility(View.GONE);
					break;
				// On the wait screen of a started multiplayer match, back only opens the abandon
				// dialog.
				case 11:
					if (gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer")) {
						if (abandonMultiplayerGameDialog != null &&
								!abandonMultiplayerGameDialog.isShowing()) {
							abandonMultiplayerGameDialog.show();
						}
						return;
					}
					break;
				// Back from friend search returns to the menu and reopens the multiplayer flow
				// through onIndexChanged, unless the multiplayer dialog is already showing.
				case 13:
					menuLayout.setVisibility(View.VISIBLE);
					fragmentContainer.setVisibility(View.GONE);
					viewFragment(R.id.fragmentMenuContainer, 2);
					if (!multiplayerDialog.isShowing()) {
						onIndexChanged(R.id.multiPlayerButton);
					}
					return;
				default:
					// Any other tag, including the menu (2), saves -1 before closing. The next
					// onCreate then takes the home and splash path.
					PreferenceManager.getDefaultSharedPreferences(this).edit()
							.putInt("fragmentVisibleTag", -1)
							.commit();
					super.onBackPressed();
					return;
			}
			viewFragment(R.id.fragmentMenuContainer, 2);
		} catch (final Exception stateEx) {
			stateEx.printStackTrace();
		}
	}

	/**
	 * Gestisce il tocco dei pulsanti delle opzioni rapide e del profilo utente.
	 *
	 * @param v la risorsa <code>View</code> che va gestita
	 */
	@Override
	public void onClick(View v) {
		try {
			DebugLog.logInfo("MainActivity onClick");
			// Both buttons are ignored while popupBlocking is set. The profile button opens the
			// profile only when the user info dialog is not already showing.
			if (v.getId() == R.id.opzioniRapideImageButton && !popupBlocking) {
				if (!fastSettingsDialog.isShowing()) {
					fastSettingsDialog.show();
				}
			} else if (v.getId() == R.id.profiloUtenteImageButton && !popupBlocking) {
				DebugLog.logInfo("MainActivity onClick profiloUtenteImageButton");
				if (userInfoDialog != null && !userInfoDialog.isShowing()) {
					GoogleGameManager.getInstance().showUserProfile();
				}
			}
		} catch (final Exception onClickEx) {
			onClickEx.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			((CustomApplication) getApplication()).setMainActivity(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			// Screens whose diagonal from ScreenUtils is below 4.0 run fullscreen.
			if (ScreenUtils.getScreenDiagonal() < 4.0) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			AdsProviderManager.getInstance().initMobileAds();
			initGooglePlayGames(true);
			notificationReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleIntent(intent, "MainActivity BroadcastReceiver");
				}
			};
			receiverFilter = new IntentFilter("notificationBroadcastReceiver");
			menuLayout = (LinearLayout) findViewById(R.id.menuLinearLayout);
			fragmentContainer = (FrameLayout) findViewById(R.id.fragmentBoardGameContainer);
			quickOptionsLayout = (LinearLayout) findViewById(R.id.opzioniRapideLinearLayout);
			quickOptionsButton = (ImageButton) findViewById(R.id.opzioniRapideImageButton);
			quickOptionsButton.setOnClickListener(this);
			// The listener returns false, so the click listener still runs after the background
			// swap.
			quickOptionsButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							quickOptionsLayout.setBackgroundResource(
									R.drawable.button_grigio_bucato);
							quickOptionsButton.setImageResource(
									R.drawable.setting_36);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							quickOptionsLayout.setBackgroundResource(R.drawable.button_grigio);
							quickOptionsButton.setImageResource(
									R.drawable.setting_black_36);
						}
					} catch (final Exception quickOptionsButtonEx) {
						quickOptionsButtonEx.printStackTrace();
					}
					return false;
				}
			});
			profileLayout = (LinearLayout) findViewById(R.id.profiloUtenteLinearLayout);
			profileButton = (ImageButton) findViewById(R.id.profiloUtenteImageButton);
			profileButton.setOnClickListener(this);
			profileButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							profileLayout.setBackgroundResource(R.drawable.button_grigio_bucato);
							profileButton.setImageResource(R.drawable.omino_36);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							profileLayout.setBackgroundResource(R.drawable.button_grigio);
							profileButton.setImageResource(R.drawable.omino_black_36);
						}
					} catch (final Exception managerProfileButtonEx) {
						managerProfileButtonEx.printStackTrace();
					}
					return false;
				}
			});
			final SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The current leaderboard id is stored only the first time, while the key is still
			// missing.
			if (sharedPreferences.getInt("last_id_leaderboard", -1) == -1) {
				sharedPreferences.edit().putInt("last_id_leaderboard",
						LeaderboardHelper.getInstance().getCurrentLeaderboardId()).commit();
			}
			ChallengerManager.getInstance().loadChallengers(getApplicationContext());
			abandonGameDialog = new AbandonGameDialog(this);
			abandonMultiplayerGameDialog = new AbandonMultiplayerGameDialog(this);
			nextHandDialog = new NextHandDialog(this);
			inactivityDialog = new InactivityDialog(this);
			continueGameDialog = new ContinueGameDialog(this);
			signInDialog = new SignInDialog(this);
			playGamesUnavailableDialog = new PlayGamesUnavailableDialog(this);
			fastSettingsDialog = new FastSettingsDialog(this);
			playModeDialog = new PlayModeDialog(this);
			multiplayerPlayModeDialog = new MultiplayerPlayModeDialog(this);
			invitationDialog = new InvitationReceivedGameDialog(this);
			revengeMultiplayerDialog = new RevengeMultiplayerDialog(this);
			noRevengeDialog = new NoRevengeDialog(this);
			networkErrorDialog = new NetworkErrorDialog(this);
			multiplayerDialog = new MultiplayerDialog(this);
			searchPlayerDialog = new SearchPlayerDialog(this);
			errorDialog = new ErrorDialog(this);
			updateAppDialog = new UpdateAppDialog(this);
			userInfoDialog = new UserInfoDialog(this);
			resetStatisticsDialog = new ResetStatisticsDialog(this);
			logoutDialog = new LogoutDialog(this);
			infoMultiplayerDialog = new InfoMultiplayerDialog(this);
			playServicesUnavailableDialog = new PlayServicesUnavailableDialog(this);
			pushNotificationDialog = new PushNotificationDialog(this);
			infoUserProfileDialog = new InfoUserProfileDialog(this);
			playGamesProfileDialog = new PlayGamesProfileDialog(this);

			// Se è stato invitato ad un gioco si controlla l'accettazione o meno dell'invito.
			handleIntent(getIntent(), "MainActivity onCreate");

			try {
				startService(new Intent(this, KillAppListenerService.class));
			} catch (final Exception startServiceEx) {
				startServiceEx.printStackTrace();
			}

			// Se la densità dello schermo è cambiata le dimensioni del layout salvate non sono valide.
			final float currentDensity =
					getResources().getDisplayMetrics().density;
			final SharedPreferences localPreferencesLayout =
					getSharedPreferences(BitmapManager.dataLayoutKey, Context.MODE_PRIVATE);
			boolean changeDensityScreen;
			if (localPreferencesLayout != null &&
					currentDensity !=
							localPreferencesLayout.getFloat(
									BitmapManager.densityScreenKey, 0.0F)) {
				localPreferencesLayout.edit()
						.remove(BitmapManager.widthLayoutBoardKey)
						.remove(BitmapManager.heightLayoutBoardKey)
						.remove(BitmapManager.densityScreenKey)
						.commit();
				changeDensityScreen = true;
			} else {
				changeDensityScreen = false;
			}
			DebugLog.logInfo("MainActivity onCreate FRAGMENT_VISIBLE_TAG: " +
					sharedPreferences.getInt("fragmentVisibleTag", -1));
			// A stored tag of 0 or less (first launch, or after back from the menu) shows home and
			// starts the splash restore, which then opens the menu.
			if (sharedPreferences.getInt("fragmentVisibleTag", -1) <= 0) {
				densityCheckPending = true;
				viewFragment(R.id.fragmentMenuContainer, 0);
				splashScreenTask = new SplashScreenTask();
				splashScreenTask.execute();
			} else {
				DebugLog.logInfo("MainActivity onCreate changeDensityScreen: " +
						changeDensityScreen);
				// After a density change the density screen (tag 12) is shown. viewFragment
				// overwrites the stored tag with 12, so the previous tag is written back for
				// createActivitySelectFragment, which WaitDensityChangeTask reaches through
				// onIndexSelected(21).
				if (changeDensityScreen) {
					densityCheckPending = true;
					final int lastVisibileTag =
							sharedPreferences.getInt("fragmentVisibleTag", -1);
					viewFragment(fragmentContainerIdFor(12), 12);
					PreferenceManager.getDefaultSharedPreferences(this)
							.edit()
							.putInt("fragmentVisibleTag", lastVisibileTag)
							.commit();
					waitDensityTask = new WaitDensityChangeTask();
					waitDensityTask.execute();
				} else {
					// With no density change the state is restored on the UI thread and the screen
					// picked at once.
					GameStateRestorer.getInstance().restoreGameState(getApplicationContext(),
							true,
							sharedPreferences.getString("jsonCardGameTopPlayer", ""),
							sharedPreferences.getString("jsonCardGameBottomPlayer", ""),
							sharedPreferences.getString("jsonStringMap", ""),
							sharedPreferences.getString("jsonBooleanMap", ""),
							sharedPreferences.getString("jsonIntegerMap", ""));
					createActivitySelectFragment();
				}
			}
			contactEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
					getResources().getString(R.string.app_contact_email), null));
			contactEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_subject_email));
			rateAppIntent = new Intent(Intent.ACTION_VIEW);
			rateAppIntent.setData(Uri.parse("market://details?id=" +
					getResources().getString(R.string.app_id_google_play_store)));
			// Pagina web del Play Store usata se l'app del Play Store non è disponibile.
			rateAppWebIntent = new Intent(Intent.ACTION_VIEW);
			rateAppWebIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
					getResources().getString(R.string.app_id_google_play_store)));
			publisherMarketIntent = new Intent(Intent.ACTION_VIEW);
			publisherMarketIntent.setData(Uri.parse("market://search?q=pub:" +
					getResources().getString(R.string.app_publisher_name_google_play_store)));
			publisherWebIntent = new Intent(Intent.ACTION_VIEW);
			publisherWebIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:"
					+ getResources().getString(R.string.app_publisher_name_google_play_store)));
			gmsDownloadIntent = new Intent(Intent.ACTION_VIEW);
			gmsDownloadIntent.setData(Uri.parse(
					"https://play.google.com/store/apps/details?id=com.google.android.gms"));
			gamesDownloadIntent = new Intent(Intent.ACTION_VIEW);
			gamesDownloadIntent.setData(Uri.parse(
					"https://play.google.com/store/apps/details?id=com.google.android.play.games"));
			// The sound pool is created and loaded off the UI thread; sounds stay silent until
			// soundsLoaded is set.
			manageSoundPool(true, false, false, false);
		} catch (final Exception createEx) {
			Log.e("Elnetia",
					"Exception MainActivity onCreate");
			createEx.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.logError("MainActivity onDestroy gameout");
		try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			destroying = true;
			resumed = false;
			// A live multiplayer match is left and the next launch opens the menu. An unfinished
			// single-player game is saved. Anything else, such as an ended game or a started
			// multiplayer match that lost its link, is reset, with the menu stored as the next
			// screen.
			if (StateGameManager.getInstance().isMultiplayer()) {
				leaveMultiplayerGame(true);
			} else if (!StateGameManager.getInstance().getStateGame().
					getBoolValue("inizio_partita_multiplayer") &&
					!gameManager.getStateGame().isGameEnded()) {
				saveGameState();
			} else {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putInt("fragmentVisibleTag", 2)
						.putInt("fragmentAfterAdsToViewTag", 2)
						.putInt("showPopupType", -1)
						.putInt("changeFragmentBoardGameOccupyTag", -1)
						.commit();
				resetMultiplayerGame();
			}
			AdsProviderManager.getInstance().saveData();
			// Rilascia l'uso del suono.
			manageSoundPool(false, false, false, true);
			// Spegne e rilascia la musica di sottofondo.
			playBackgroundMusic(false, true);

			GameSettings.getInstance().setPuntiGuadagnatiDalCloud(false);
			StatisticsManager.getInstance().setEnabled(false);
			ChallengerManager.getInstance().setLocked(false);

			if (firstToast != null) {
				firstToast.cancel();
			}
			if (participantLeftToast != null) {
				participantLeftToast.cancel();
			}
			if (participantSeatToast != null) {
				participantSeatToast.cancel();
			}
			if (splashScreenTask != null && !splashScreenTask.isCancelled()) {
				splashScreenTask.cancel(true);
			}
			if (waitDensityTask != null && !waitDensityTask.isCancelled()) {
				waitDensityTask.cancel(true);
			}
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			if (countdownTimer2 != null) {
				countdownTimer2.cancel();
			}
			if (abandonGameDialog != null) {
				if (abandonGameDialog.isShowing()) {
					abandonGameDialog.dismiss();
				}
				abandonGameDialog.clearActivity();
				abandonGameDialog = null;
			}
			if (abandonMultiplayerGameDialog != null) {
				if (abandonMultiplayerGameDialog.isShowing()) {
					abandonMultiplayerGameDialog.dismiss();
				}
				abandonMultiplayerGameDialog.detachActivity();
				abandonMultiplayerGameDialog = null;
			}
			if (nextHandDialog != null) {
				if (nextHandDialog.isShowing()) {
					nextHandDialog.dismiss();
				}
				nextHandDialog.clearActivity();
				nextHandDialog = null;
			}
			if (inactivityDialog != null) {
				if (inactivityDialog.isShowing()) {
					inactivityDialog.dismiss();
				}
				inactivityDialog.clearActivity();
				inactivityDialog = null;
			}
			if (continueGameDialog != null) {
				if (continueGameDialog.isShowing()) {
					continueGameDialog.dismiss();
				}
				continueGameDialog.detach();
				continueGameDialog = null;
			}
			if (signInDialog != null) {
				if (signInDialog.isShowing()) {
					signInDialog.dismiss();
				}
				signInDialog.reset();
				signInDialog = null;
			}
			if (fastSettingsDialog != null) {
				if (fastSettingsDialog.isShowing()) {
					fastSettingsDialog.dismiss();
				}
				fastSettingsDialog.detach();
				fastSettingsDialog = null;
			}
			if (playModeDialog != null) {
				if (playModeDialog.isShowing()) {
					playModeDialog.dismiss();
				}
				playModeDialog = null;
			}
			if (multiplayerPlayModeDialog != null) {
				if (multiplayerPlayModeDialog.isShowing()) {
					multiplayerPlayModeDialog.dismiss();
				}
				multiplayerPlayModeDialog = null;
			}
			if (invitationDialog != null) {
				// An invitation still open when the activity dies is declined, not left pending.
				if (invitationDialog.isShowing()) {
					declineInvitation(invitationDialog.getGameId());
					invitationDialog.dismiss();
				}
				invitationDialog = null;
			}
			if (revengeMultiplayerDialog != null) {
				if (revengeMultiplayerDialog.isShowing()) {
					revengeMultiplayerDialog.dismiss();
				}
				revengeMultiplayerDialog.clearActivity();
				revengeMultiplayerDialog = null;
			}
			if (noRevengeDialog != null) {
				if (noRevengeDialog.isShowing()) {
					noRevengeDialog.dismiss();
				}
				noRevengeDialog.detach();
				noRevengeDialog = null;
			}
			if (networkErrorDialog != null) {
				if (networkErrorDialog.isShowing()) {
					networkErrorDialog.dismiss();
				}
				networkErrorDialog.detach();
				networkErrorDialog = null;
			}
			if (gdprDialog != null) {
				if (gdprDialog.isShowing()) {
					gdprDialog.dismiss();
				}
				gdprDialog.detachActivity();
				gdprDialog = null;
			}
			if (multiplayerDialog != null) {
				if (multiplayerDialog.isShowing()) {
					multiplayerDialog.dismiss();
				}
				multiplayerDialog.detachActivity();
				multiplayerDialog = null;
			}
			if (searchPlayerDialog != null) {
				if (searchPlayerDialog.isShowing()) {
					searchPlayerDialog.dismiss();
				}
				searchPlayerDialog.detachActivity();
				searchPlayerDialog = null;
			}
			if (errorDialog != null) {
				if (errorDialog.isShowing()) {
					errorDialog.dismiss();
				}
				errorDialog.detach();
				errorDialog = null;
			}
			if (updateAppDialog != null) {
				if (updateAppDialog.isShowing()) {
					updateAppDialog.dismiss();
				}
				updateAppDialog.clearActivity();
				updateAppDialog = null;
			}
			if (userInfoDialog != null) {
				if (userInfoDialog.isShowing()) {
					userInfoDialog.dismiss();
				}
				userInfoDialog.detach();
				userInfoDialog = null;
			}
			if (resetStatisticsDialog != null) {
				if (resetStatisticsDialog.isShowing()) {
					resetStatisticsDialog.dismiss();
				}
				resetStatisticsDialog.releaseActivity();
				resetStatisticsDialog = null;
			}
			if (logoutDialog != null) {
				if (logoutDialog.isShowing()) {
					logoutDialog.dismiss();
				}
				logoutDialog.detachActivity();
				logoutDialog = null;
			}
			if (infoMultiplayerDialog != null) {
				if (infoMultiplayerDialog.isShowing()) {
					infoMultiplayerDialog.dismiss();
				}
				infoMultiplayerDialog.detach();
				infoMultiplayerDialog = null;
			}
			if (pushNotificationDialog != null) {
				if (pushNotificationDialog.isShowing()) {
					pushNotificationDialog.dismiss();
				}
				pushNotificationDialog.detachActivity();
				pushNotificationDialog = null;
			}
			if (infoUserProfileDialog != null) {
				if (infoUserProfileDialog.isShowing()) {
					infoUserProfileDialog.dismiss();
				}
				infoUserProfileDialog.detach();
				infoUserProfileDialog = null;
			}
			if (playGamesProfileDialog != null) {
				if (playGamesProfileDialog.isShowing()) {
					playGamesProfileDialog.dismiss();
				}
				playGamesProfileDialog.detach();
				playGamesProfileDialog = null;
			}
			if (countdownTimer3 != null) {
				countdownTimer3.cancel();
			}
			if (countdownTimer4 != null) {
				countdownTimer4.cancel();
			}
			if (countdownTimer5 != null) {
				countdownTimer5.cancel();
			}
			if (boardGameFragment != null) {
				boardGameFragment.cancelTimers();
			}
			homeFragment = null;
			menuFragment = null;
			settingsFragment = null;
			boardGameFragment = null;
			summaryScoreFragment = null;
			detailsScoreFragment = null;
			statisticsFragment = null;
			infoFragment = null;
			tutorialFragment = null;
			waitFragment = null;
			changeDensityFragment = null;
			gameSearchPlayerFragment = null;
			((CustomApplication) getApplication()).setMainActivity(null);
		} catch (final Exception destroyEx) {
			Log.e("Elnetia",
					"Exception MainActivity onDestroy");
			destroyEx.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			handleIntent(intent, "MainActivity onNewIntent");
			DebugLog.logInfo("MainActivity onNewIntent");
		} catch (final Exception onNewIntentEx) {
			onNewIntentEx.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The receiver is unregistered before super.onPause, matching its registration after
		// super.onResume.
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
		}
		super.onPause();
		try {
			resumed = false;
			if (soundPool != null && SettingsActivity.sound) {
				manageSoundPool(false, false, true, false);
			}
			GoogleGameManager.getInstance().onActivityPaused();
		} catch (final Exception onPauseEx) {
			Log.e("Elnetia",
					"Exception MainActivity onPause");
			onPauseEx.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(this, notificationReceiver, receiverFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		try {
			final SharedPreferences sharedPreferences =
					getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
			DebugLog.logInfo("MainActivity onResume SIGNIN_GOOGLE_PLAY_FLAG: " +
					sharedPreferences.getBoolean("signinGooglePlayFlag", false));
			final boolean signinGooglePlayFlag =
					sharedPreferences.getBoolean("signinGooglePlayFlag", false);
			// Without the sign-in flag, sign-in is requested once, and only when
			// isPrivacyTermsUpdated returns false. The flag is committed first, so later resumes
			// take the silent sign-in path.
			if (!signinGooglePlayFlag) {
				if (!isPrivacyTermsUpdated(null)) {
					sharedPreferences
							.edit()
							.putBoolean("signinGooglePlayFlag", true)
							.commit();
					GoogleGameManager.getInstance().signOut();
					GoogleGameManager.getInstance().requestSignIn(false);
				}
			} else {
				if (!GoogleGameManager.getInstance().hasSignedInAccount()) {
					setUserProfileVisible(false, "MainActivity onResume");
				}
				GoogleGameManager.getInstance().signInSilently();
			}
			// resumed must be true before the deferred dialog is replayed, or showPopup would
			// store it again.
			resumed = true;
			showPopup(PreferenceManager.getDefaultSharedPreferences(this).
					getInt("showPopupType", -1));
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("adsVideoInCorso", false)
					.commit();
			if (soundPool != null && SettingsActivity.sound) {
				manageSoundPool(false, true, false, false);
			}
			// Game music restarts only when the board frame is visible on the board or a score
			// screen.
			if (fragmentContainer.getVisibility() == View.VISIBLE &&
					(visibleFragmentTag == 1 ||
							visibleFragmentTag == 6 ||
							visibleFragmentTag == 7)) {
				playBackgroundMusic(SettingsActivity.music && isActivityResumed(), false);
			}
			// Pairs the restart time written in onStart with any stop time from onStop.
			checkGameInactivity(visibleFragmentTag);
		} catch (final Exception onResumeEx) {
			Log.e("Elnetia",
					"Exception MainActivity onResume");
			onResumeEx.printStackTrace();
		}
	}

	/**
	 * super is not called, so nothing is put in the Bundle; the class restores from
	 * SharedPreferences instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle content) {
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.logInfo("MainActivity onStart");
		try {
			// Salva quando si ha avviato l'applicazione per determinare l'inattività.
			markActivityRestarted();
			initGooglePlayGames(false);
			// On the statistics screen, a day rollover reported by resetTodayIfNeeded rebuilds the
			// pager.
			if (visibleFragmentTag == 8 &&
					statisticsFragment != null &&
					StatisticsManager.getInstance().resetTodayIfNeeded(getApplicationContext())) {
				statisticsFragment.resetPager();
			}
			if (soundPool != null && SettingsActivity.sound) {
				manageSoundPool(false, true, false, false);
			}
		} catch (final Exception startEx) {
			Log.e("Elnetia",
					"Exception MainActivity onStart");
			startEx.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// Order matters: resumed is cleared before showAdsThenView, so that call never shows an
		// ad.
		super.onStop();
		try {
			DebugLog.logDebug("MainActivity onStop()");
			resumed = false;
			markActivityStopped();
			playBackgroundMusic(false, false);
			// Example: mid-hand on the board with no pending target, showAdsThenView(1, ...)
			// stores tag 1. viewFragmentAfterAds then sees 1, shows nothing and sets the target
			// back to -1.
			if (visibleFragmentTag == 1 &&
					!gameManager.getStateGame().noCardsInPlay()) {
				final SharedPreferences sharedPreferences =
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				if (sharedPreferences != null &&
						sharedPreferences.getInt("fragmentAfterAdsToViewTag", -1) == -1) {
					DebugLog.logInfo("MainActivity onStop FRAGMENT_AFTER_ADS_TO_VIEW_TAG == -1");
					showAdsThenView(visibleFragmentTag, true, false);
				}
			}
			GoogleGameManager.getInstance().onActivityStopped();
		} catch (final Exception stopEx) {
			Log.e("Elnetia",
					"Exception MainActivity onStop");
			stopEx.printStackTrace();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		try {
			DebugLog.logInfo("MainActivity onUserLeaveHint Home button pressed");
			resumed = false;
			// During a video started in this state, leaving with Home stops the video, resets the
			// game and returns to the menu.
			if (playVideo && !onBackPressedAdsVideo && !onBackPressedAdsFlag) {
				stopVideoPlayback();
				resetMultiplayerGame();
				viewFragment(fragmentContainerIdFor(2), 2);
			}
		} catch (final Exception onUserLeaveHintEx) {
			onUserLeaveHintEx.printStackTrace();
		}
		super.onUserLeaveHint();
	}

	/**
	 * Memorizza le dimensioni del layout di gioco e la densità dello schermo al primo focus.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// Only the first focus after onCreate asked for a check does any work. densityCheckPending
		// is cleared even when nothing could be stored.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			try {
				if (densityCheckPending) {
					final RelativeLayout mainRelativeLayout =
							(RelativeLayout) findViewById(R.id.mainRelativeLayout);
					final SharedPreferences localPreferencesLayout =
							getSharedPreferences(BitmapManager.dataLayoutKey,
									Context.MODE_PRIVATE);
					final float currentDensity =
							getResources().getDisplayMetrics().density;
					// Size and density are saved only once the layout has been measured and the
					// density differs from the stored one. A stored 0.0, as left after the keys
					// were removed, always differs.
					if (mainRelativeLayout != null &&
							mainRelativeLayout.getWidth() > 0 &&
							mainRelativeLayout.getHeight() > 0 &&
							localPreferencesLayout != null &&
							currentDensity > 0.0F &&
							currentDensity !=
									localPreferencesLayout.getFloat(
											BitmapManager.densityScreenKey,
											0.0F)) {
						localPreferencesLayout
								.edit()
								.putInt(BitmapManager.widthLayoutBoardKey,
										mainRelativeLayout.getWidth())
								.putInt(BitmapManager.heightLayoutBoardKey,
										mainRelativeLayout.getHeight())
								.putFloat(BitmapManager.densityScreenKey,
										currentDensity)
								.commit();
					}
					densityCheckPending = false;
				}
			} catch (final Exception onWindowFocusChangedEx) {
				onWindowFocusChangedEx.printStackTrace();
			}
		}
	}

	/**
	 * With leaderboards on, the multiplayer mode dialog is shown, rebuilt if it was null.
	 * Otherwise the Play Games unavailable dialog is shown.
	 */
	public void checkStartGameMultiPlayer() {
		try {
			DebugLog.logInfo("MainaCtivity checkStartGameMultiPlayer");
			Dialog dialog;
			if (CardNames.leaderboardEnabled) {
				if (multiplayerPlayModeDialog == null) {
					multiplayerPlayModeDialog = new MultiplayerPlayModeDialog(this);
				}
				dialog = multiplayerPlayModeDialog;
				if (dialog == null) {
					return;
				}
			} else {
				dialog = playGamesUnavailableDialog;
				if (dialog == null) {
					return;
				}
			}
			dialog.show();
		} catch (final Exception checkStartGameMultiPlayerEx) {
			Log.e("Elnetia",
					"Exception MainActivity checkStartGameMultiPlayer");
			checkStartGameMultiPlayerEx.printStackTrace();
		}
	}

	/**
	 * Salvare la partita in corso.
	 *
	 * @param isRematch <code>true</code> se è una rivincita
	 *                  <code>false</code> diversamente
	 */
	public void saveGameInProgress(final boolean isRematch) {
		// A finished multiplayer match that is not a rematch records its statistics and is reset.
		// Otherwise a non-rematch game is reset and recorded, as every game left unfinished, as
		// lost 0 to 120; then it is saved, and the menu is shown after an ad.
		try {
			final boolean partitaMultiplayer =
					gameManager.getStateGame().getBoolValue("partita_multiplayer");
			// The branch depends only on partita_multiplayer and the rematch flag. The statistics
			// use the current scores before the reset.
			if (!isRematch && partitaMultiplayer) {
				StatisticsManager.getInstance().updateStatistics(getApplicationContext(),
						gameManager.getStateGame().getIntValue("score_score_user"),
						gameManager.getStateGame().getIntValue("score_score_android"));
				resetAndShowAds(true);
				return;
			}
			popupBlocking = false;
			if (!isRematch) {
				gameManager.getStateGame().resetGame();
				StatisticsManager.getInstance().updateStatistics(getApplicationContext(), 0, 120);
			}
			saveGameState();
			showAdsThenView(2, true, partitaMultiplayer);
		} catch (final Exception salvareLaPartitaInCorsoEx) {
			Log.e("Elnetia",
					"Exception MainActivity salvareLaPartitaInCorso");
			salvareLaPartitaInCorsoEx.printStackTrace();
		}
	}

	/**
	 * Any required minimum above the built-in 43 opens dialog 12 for invitations or 11 otherwise,
	 * and returns false. For example, 44 returns false while 43 returns true. If showing the
	 * dialog throws, the check passes.
	 */
	public boolean checkMinimumVersion(final int versioneMinimaApp, final boolean isInvitation) {
		if (43 < versioneMinimaApp) {
			final int notificationType = isInvitation ? 12 : 11;
			try {
				showPopup(notificationType);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

	/**
	 * An empty or null name is ignored. With two players the dialog starts automatically, and
	 * onBackPressed then leaves the search screen. Since the dialog is now showing, that back
	 * press does not reopen the multiplayer flow. With more players the name is added to the
	 * search screen.
	 */
	public void handleOpponentSelected(final String displayNamePlayer) {
		try {
			if (displayNamePlayer != null && !displayNamePlayer.equals("")) {
				if (GoogleGameManager.getInstance().getPlayerCount() == 2) {
					showMultiplayerDialog(false, true, displayNamePlayer);
					onBackPressed();
				} else {
					if (gameSearchPlayerFragment != null) {
						gameSearchPlayerFragment.appendFriend(displayNamePlayer);
					}
				}
			}
		} catch (final Exception handleOpponentSelectedEx) {
			handleOpponentSelectedEx.printStackTrace();
		}
	}

	/**
	 * At most one dialog results, in priority order: the GDPR consent when the terms changed,
	 * otherwise Play Services when missing, otherwise the one-time push-notification prompt.
	 */
	public void checkPrivacyTerms(final String dataPolicy, final boolean gdprCheckBox) {
		try {
			DebugLog.logInfo("MainActivity checkVersionPrivacyTerms data: " + dataPolicy);
			if (isPrivacyTermsUpdated(dataPolicy)) {
				DebugLog.logInfo("MainActivity checkVersionPrivacyTerms isPrivacyOrAndTermsUpdate: true");
				if (gdprDialog == null) {
					gdprDialog = new GdprEuropeDialog(this, getLocalPreferences());
				}
				gdprDialog.showWithSavedChoices(gdprCheckBox, true);
			} else if (!isPlayServicesAvailable(this)) {
				if (playServicesUnavailableDialog != null) {
					playServicesUnavailableDialog.show();
				}
			} else {
				checkPushNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seleziona il giocatore invitato per l'avvio del multiplayer.
	 *
	 * @param idPlayer          identificativo del giocatore invitato
	 * @param displayNamePlayer nome visualizzato del giocatore invitato
	 */
	public void selectInvitedPlayers(final String idPlayer, final String displayNamePlayer) {
		try {
			DebugLog.logInfo("MainActivity selectPlayersForInvited idPlayerString: " + idPlayer);
			DebugLog.logInfo("MainActivity selectPlayersForInvited displayNamePlayerString: "
					+ displayNamePlayer);
			// An empty or null id or name ends the call. The rest mirrors handleOpponentSelected.
			if (idPlayer == null || idPlayer.equals("") ||
					displayNamePlayer == null || displayNamePlayer.equals("")) {
				return;
			}
			if (GoogleGameManager.getInstance().getPlayerCount() == 2) {
				showMultiplayerDialog(false, true, displayNamePlayer);
				onBackPressed();
			} else {
				if (gameSearchPlayerFragment != null) {
					gameSearchPlayerFragment.appendFriend(displayNamePlayer);
				}
			}
		} catch (final Exception selezionaiGiocatoriInvitatiEx) {
			selezionaiGiocatoriInvitatiEx.printStackTrace();
		}
	}

	/**
	 * Esegue l'azione richiesta tramite l'interfaccia <code>IndexSelectListener</code>.
	 *
	 * @param index azione da eseguire
	 */
	@Override
	public void onIndexSelected(final int index) {
		// The index picks one action. storeOpened only matters for the two store cases, 6 and 15.
		try {
			boolean storeOpened = true;
			switch (index) {
				case 0:
					viewFragment(R.id.fragmentMenuContainer, 2);
					return;
				case 1:
					onBackPressedSummaryScore(false);
					return;
				// Score path: the lock is cleared and the turn timer stopped for started
				// multiplayer matches. An empty game goes straight to the menu.
				case 2:
					popupBlocking = false;
					if (StateGameManager.getInstance().getStateGame().
							getBoolValue("inizio_partita_multiplayer") &&
							getApplication() != null) {
						stopPlayerTimeCountdown();
					}
					if (gameManager.getStateGame().isEmptyGame()) {
						showAdsThenView(2, true,
								gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer"));
						return;
					}
					// The score is computed before the summary is shown. Multiplayer listeners and
					// the last message are dropped so no late move is applied to the finished
					// hand.
					gameManager.calculateScore();
					if (gameManager.isMultiplayer()) {
						GoogleGameManager.getInstance().resetListeners();
						GoogleGameManager.getInstance().clearLastMessage();
					} else if (gameManager.getStateGame().isGameEnded()) {
						((CustomApplication) getApplication()).stopNextSmazzataTimer();
					}
					if (detailsScoreFragment != null) {
						detailsScoreFragment.resetPages();
					}
					// Only single-player games are saved here. The board is disabled before the
					// summary is shown after an optional ad.
					if (!gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer")) {
						saveGameState();
					}
					if (boardGameFragment != null) {
						boardGameFragment.setTurnEnabled(false);
					}
					showAdsThenView(6, true,
							gameManager.getStateGame().getBoolValue("inizio_partita_multiplayer"));
					return;
				case 4:
					viewFragment(R.id.fragmentBoardGameContainer, 7);
					return;
				case 5:
					startActivity(Intent.createChooser(contactEmailIntent,
							getResources().getString(R.string.app_title_email)));
					return;
				case 6:
					try {
						startActivity(rateAppIntent);
					} catch (final ActivityNotFoundException rateAppEx) {
						storeOpened = false;
					}
					// Se il Play Store non è disponibile si apre la pagina web.
					if (!storeOpened) {
						startActivity(rateAppWebIntent);
					}
					return;
				case 7:
					fragmentContainer.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
					viewFragment(R.id.fragmentBoardGameContainer, 10);
					return;
				case 9:
					// Each sound action (9 to 13) needs a pool, the sound setting, at least one
					// completed load and a resumed activity. Otherwise it is silent.
					if (soundPool != null && SettingsActivity.sound &&
							soundsLoaded && isActivityResumed()) {
						playSound((Integer) soundIdMap.get(R.raw.flipcard));
					}
					return;
				case 10:
					if (soundPool != null && SettingsActivity.sound &&
							soundsLoaded && isActivityResumed()) {
						playSound((Integer) soundIdMap.get(R.raw.card_flip));
					}
					return;
				case 11:
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_VITTORIA_ACTION soundPool != null? " +
							(soundPool != null));
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_VITTORIA_ACTION loaded: " +
							soundsLoaded);
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_VITTORIA_ACTION isActivityResume? " +
							isActivityResumed());
					if (soundPool != null && SettingsActivity.sound &&
							soundsLoaded && isActivityResumed()) {
						playSound((Integer) soundIdMap.get(R.raw.vittoria_sound_effect));
					}
					return;
				case 12:
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_ACTION soundPool != null? " +
							(soundPool != null));
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_ACTION loaded: " +
							soundsLoaded);
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_ACTION isActivityResume? " +
							isActivityResumed());
					if (soundPool != null && SettingsActivity.sound &&
							soundsLoaded && isActivityResumed()) {
						playSound((Integer) soundIdMap.get(R.raw.countdown));
					}
					return;
				case 13:
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_FINE_ACTION soundPool != null? " +
							(soundPool != null));
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_FINE_ACTION loaded: " +
							soundsLoaded);
					DebugLog.logInfo("MainActivity sound PLAY_SOUND_EFFECT_COUNTDOWN_FINE_ACTION isActivityResume? " +
							isActivityResumed());
					if (soundPool != null && SettingsActivity.sound &&
							soundsLoaded && isActivityResumed()) {
						playSound((Integer) soundIdMap.get(R.raw.countdown_fine));
					}
					return;
				case 14:
					if (gdprDialog == null) {
						gdprDialog = new GdprEuropeDialog(this,
								getSharedPreferences("localPreferences", Context.MODE_PRIVATE));
					}
					gdprDialog.showWithSavedChoices(false, false);
					return;
				case 15:
					try {
						startActivity(publisherMarketIntent);
					} catch (final ActivityNotFoundException publisherMarketEx) {
						storeOpened = false;
					}
					// Se il Play Store non è disponibile si apre la pagina web.
					if (!storeOpened) {
						startActivity(publisherWebIntent);
					}
					return;
				case 16:
					shareScore(gameManager.getStateGame().getIntValue("score_score_user"),
							gameManager.getStateGame().getIntValue("score_score_android"));
					return;
				// Action 21 comes from WaitDensityChangeTask after its restore.
				case 21:
					createActivitySelectFragment();
					return;
				case 24:
					DebugLog.logInfo("MainActivity onAction RESET_STATISTICS");
					showPopup(14);
					return;
				case 25:
					DebugLog.logInfo("MainActivity onAction HOME_ACTION");
					// Action 25 leaves the multiplayer match as in abandonMultiplayerGame(true).
					abandonMultiplayerGame(true);
					return;
				case 26:
					DebugLog.logInfo("MainActivity onAction DOWNLOAD_GOOGLE_PLAY_SERVICES");
					startActivity(gmsDownloadIntent);
					return;
				case 27:
					DebugLog.logInfo("MainActivity onAction DOWNLOAD_GOOGLE_PLAY_GAMES");
					startActivity(gamesDownloadIntent);
					return;
				default:
			}
		} catch (final Exception indexSelectedEx) {
			indexSelectedEx.printStackTrace();
		}
	}

	/**
	 * Gestisce la pressione dei pulsanti del menù tramite l'interfaccia
	 * <code>IndexChangeListener</code>.
	 *
	 * @param index identificativo del pulsante premuto
	 */
	@Override
	public void onIndexChanged(int index) {
		// Maps menu button ids to actions. singlePlayerButton, and giocaDaSoloButton when its
		// dialog is null, fall through to showing the board.
		try {
			switch (index) {
				case R.id.altriGiochiButton:
					onIndexSelected(15);
					return;
				case R.id.avvAmiciButton:
					startMultiplayerGame((byte) 0);
					return;
				case R.id.avvCasualiButton:
					startMultiplayerGame((byte) 1);
					return;
				case R.id.classificheButton:
					// Both the leaderboard and multiplayer buttons need a network, and they sign
					// out first when no Google account is signed in.
					if (!NetworkUtils.isOnline()) {
						showPopup(7);
						return;
					}
					if (!GoogleGameManager.getInstance().hasSignedInAccount()) {
						signOut();
					}
					GoogleGameManager.getInstance().signIn();
					return;
				case R.id.emailInfoButton:
					onIndexSelected(5);
					return;
				case R.id.giocaDaSoloButton:
					// The version and privacy checks start before the play mode dialog opens.
					GoogleGameManager.getInstance().checkVersionApp();
					GoogleGameManager.getInstance().checkVersionPrivacyTerms();
					if (playModeDialog != null) {
						playModeDialog.show();
						return;
					}
					break;
				case R.id.infoButton:
					viewFragment(R.id.fragmentMenuContainer, 9);
					return;
				case R.id.infoMultiplayerCustomButton:
					showPopup(9);
					return;
				case R.id.invitiRicevutiButton:
					startMultiplayerGame((byte) 2);
					return;
				case R.id.multiPlayerButton:
					if (!NetworkUtils.isOnline()) {
						showPopup(7);
						return;
					}
					if (!GoogleGameManager.getInstance().hasSignedInAccount()) {
						signOut();
					}
					GoogleGameManager.getInstance().checkMultiplayer();
					return;
				case R.id.opzioniButton:
					startActivity(new Intent(this, SettingsActivity.class));
					return;
				case R.id.privacyButton:
					onIndexSelected(14);
					return;
				case R.id.profiloUtenteImageButton:
					DebugLog.logInfo("MainActivity buttonMenuClicked profiloUtenteButton");
					if (GoogleGameManager.getInstance().hasSignedInAccount()) {
						showPopup(13);
						return;
					}
					GoogleGameManager.getInstance().showUserProfile();
					return;
				case R.id.singlePlayerButton:
					if (!GoogleGameManager.getInstance().hasSignedInAccount()) {
						signOut();
					}
					break;
				case R.id.starInfoButton:
					onIndexSelected(6);
					return;
				case R.id.statisticaButton:
					StatisticsManager.getInstance().resetTodayIfNeeded(getApplicationContext());
					fragmentContainer.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
					viewFragment(R.id.fragmentBoardGameContainer, 8);
					return;
				case R.id.tutorialButton:
					onIndexSelected(7);
					return;
				default:
					return;
			}
			viewFragment(R.id.fragmentBoardGameContainer, 1);
		} catch (final Exception indexChangedEx) {
			indexChangedEx.printStackTrace();
		}
	}

	/**
	 * Multiplayer sends the current move to the peer with the tag array {"g"} instead of dealing
	 * locally. Single-player deals directly through playCard(true).
	 */
	public void distributeCards() {
		try {
			if (gameManager.isMultiplayer()) {
				GoogleGameManager.getInstance().sendMessagePlayer(
						GameStateEncoder.getInstance().encodeState(new String[]{"g"},
								gameManager.getStateGame().getCardToPlay()));
			} else {
				playCard(true);
			}
		} catch (final Exception distributeCardsEx) {
			distributeCardsEx.printStackTrace();
		}
	}

	/**
	 * Marks the match as no longer multiplayer, then continues locally according to the current
	 * screen.
	 */
	public void continueGameAfterOpponentLeftRoom() {
		try {
			gameManager.getStateGame().disableMultiplayer();
			DebugLog.logInfo("MainActivity Google continueGameAfterOpponentLeftRoomMultiplayer fragmentVisibleTag: " +
					visibleFragmentTag);
			continueGameAfterMultiplayer();
		} catch (final Exception continueGameEx) {
			Log.e("Elnetia",
					"Exception MainActivity continueGameAfterOpponentLeftRoomMultiplayer");
			continueGameEx.printStackTrace();
		}
	}

	public void updateRevengeCountdown(final int seconds) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (revengeMultiplayerDialog != null) {
							revengeMultiplayerDialog.updateCountdown(seconds);
						}
					} catch (final Exception updateRevengeCountdownRunnableEx) {
						updateRevengeCountdownRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception updateRevengeCountdownEx) {
			Log.e("Elnetia",
					"Exception MainActivity setVisibilityNameOpponentProfileView");
			updateRevengeCountdownEx.printStackTrace();
		}
	}

	/**
	 * Marks the multiplayer match as not started, so the rest of the game runs locally, then
	 * continues according to the current screen.
	 */
	public void continueGameWithAndroid() {
		try {
			gameManager.getStateGame().markMultiplayerNotStarted();
			continueGameAfterMultiplayer();
		} catch (Exception e) {
			Log.e("Elnetia",
					"Exception MainActivity continueGameConAndroid");
			e.printStackTrace();
		}
	}

	/**
	 * Un avversario è andato offline: si chiede se continuare la partita contro Android.
	 */
	public void showPlayerOffline(final String displayName, final int position) {
		try {
			DebugLog.logInfo("MainActivity showPlayerOffline displayName: " + displayName +
					" position: " + position);
			if (continueGameDialog != null && !continueGameDialog.isShowing()) {
				continueGameDialog.show();
			}
		} catch (final Exception showPlayerOfflineEx) {
			showPlayerOfflineEx.printStackTrace();
		}
	}

	/**
	 * Avvisa che un avversario (posizione diversa da 1) ha lasciato la partita.
	 */
	public void showParticipantLeft(final String displayName, final int position) {
		try {
			if (position == 1) {
				return;
			}
			// The previous toast is cancelled so rapid departures do not queue several messages.
			if (participantLeftToast != null) {
				participantLeftToast.cancel();
			}
			participantLeftToast = Toast.makeText(this, displayName + " ha lasciato la partita", Toast.LENGTH_SHORT);
			participantLeftToast.show();
		} catch (final Exception showParticipantLeftEx) {
			showParticipantLeftEx.printStackTrace();
		}
	}

	/**
	 * Avvisa che il posto di un avversario (posizione diversa da 1) al tavolo si è liberato.
	 */
	public void showParticipantSeat(final String displayName, final int position) {
		try {
			if (position == 1) {
				return;
			}
			if (participantSeatToast != null) {
				participantSeatToast.cancel();
			}
			participantSeatToast = Toast.makeText(this, displayName + " ha lasciato il tavolo", Toast.LENGTH_SHORT);
			participantSeatToast.show();
		} catch (final Exception showParticipantSeatEx) {
			showParticipantSeatEx.printStackTrace();
		}
	}

	/**
	 * Does nothing when the dialog was never created.
	 */
	public void refreshMultiplayerDialog() {
		if (multiplayerDialog != null) {
			multiplayerDialog.resetAndShowCreating();
		}
	}

	/**
	 * The profile details are refilled on the UI thread, and only while the dialog is open.
	 */
	public void refreshProfileDialog() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (userInfoDialog != null && userInfoDialog.isShowing()) {
							userInfoDialog.fillUserInfo();
						}
					} catch (final Exception refreshProfileDialogRunnableEx) {
						refreshProfileDialogRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception refreshProfileDialogAsyncEx) {
			refreshProfileDialogAsyncEx.printStackTrace();
		}
	}

	/**
	 * Crea il SoundPool tramite <code>SoundPool.Builder</code> (API 21 e successive).
	 */
	@TargetApi(21)
	protected void createSoundPoolModern() {
		try {
			final AudioAttributes attrs =
					new AudioAttributes.Builder().
							setUsage(AudioAttributes.USAGE_GAME).
							setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
							build();
			soundPool = new SoundPool.Builder().
					setAudioAttributes(attrs).
					build();
		} catch (final Exception createSoundPoolModernEx) {
			createSoundPoolModernEx.printStackTrace();
		}
	}

	/**
	 * Crea il SoundPool con il costruttore usato prima dell'API 21.
	 */
	protected void createSoundPoolLegacy() {
		// The legacy constructor allows ten simultaneous streams; sample quality 0 is the value
		// that constructor expects.
		try {
			soundPool = new SoundPool(10, 3, 0);
		} catch (final Exception createSoundPoolLegacyEx) {
			createSoundPoolLegacyEx.printStackTrace();
		}
	}

	/**
	 * Aggiorna la visualizzazione del profilo dell'utente.
	 *
	 * @param display <code>true</code> se visibile, <code>false</code> diversamente
	 * @param origin  sorgente del chiamante
	 */
	public void setUserProfileVisible(final boolean display, final String origin) {
		try {
			DebugLog.logInfo("MainActivity setProfiloUtente sorgente: " + origin);
			DebugLog.logInfo("MainActivity setProfiloUtente visibile: " + display);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						final LinearLayout layout = profileLayout;
						if (boardGameFragment != null) {
							boardGameFragment.setOpponentPhoto();
						}
					} catch (final Exception profiloUtenteRunnableEx) {
						profiloUtenteRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception setProfiloUtenteEx) {
			setProfiloUtenteEx.printStackTrace();
		}
	}

	/**
	 * Rifiuta l'invito a una partita.
	 */
	public void declineInvitation(final String notificationIdGame) {
		try {
			GoogleGameManager.getInstance().declineFriendMatchOnline(notificationIdGame);
		} catch (final Exception refuseInvitationEx) {
			refuseInvitationEx.printStackTrace();
		}
	}

	/**
	 * Visualizza il livello raggiunto dall'avversario.
	 *
	 * @param level livello raggiunto
	 */
	public void setOpponentLevel(final int level) {
		try {
			DebugLog.logInfo("MainActivity setVisibilityLivelloOpponentProfileView");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (boardGameFragment != null) {
							boardGameFragment.setOpponentLevel(level);
						}
					} catch (final Exception setVisibilityLivelloOpponentProfileViewRunnableEx) {
						setVisibilityLivelloOpponentProfileViewRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception setVisibilityNameUserProfileViewEx) {
			Log.e("Elnetia",
					"Exception MainActivity setVisibilityNameUserProfileView");
			setVisibilityNameUserProfileViewEx.printStackTrace();
		}
	}

	/**
	 * Runs when a turn timer expires. Stale calls are ignored: a player who is not on turn, or a
	 * call that is not excluded while no turn timer is running.
	 */
	public synchronized void endPlayerTurnTimer(final int currentPlayer, final boolean isExcluded,
												final String sorgente) {
		try {
			DebugLog.logInfo("MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno sorgente: " +
					sorgente);
			final byte currentPlayerByte = (byte) currentPlayer;
			DebugLog.logInfo("MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
					"giocatoreDiTurno param: " + CardNames.getSideName(currentPlayerByte));
			DebugLog.logInfo("MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
					"StateGame.GIOCATORE_DI_TURNO: " +
					CardNames.getSideName(StateGameManager.getInstance().getStateGame().
							getIntValue("giocatore_di_turno").byteValue()));
			final GoogleGameManager.Participant participantPlayer =
					GoogleGameManager.getInstance().getParticipant(currentPlayerByte);
			DebugLog.logInfo(participantPlayer != null ?
					"MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
							"StateGame.GIOCATORE_DI_TURNO displayName: " +
							participantPlayer.getDisplayName() :
					"MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
							"participantMultiplayer == null");
			final boolean tempoDiGiocoCountDownTimerInEsecuzione =
					((CustomApplication) getApplication()).isTempoDiGiocoRunning();
			DebugLog.logInfo("MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
					"timerInEsecuzione: " + tempoDiGiocoCountDownTimerInEsecuzione);
			if (currentPlayer != StateGameManager.getInstance().getStateGame().
					getIntValue("giocatore_di_turno").intValue() ||
					(!isExcluded && !tempoDiGiocoCountDownTimerInEsecuzione)) {
				return;
			}
			// A ready peer in a seat other than 1 who let the timer run out is removed, and the
			// game leaves multiplayer.
			if (currentPlayer != 1 &&
					GoogleGameManager.getInstance().isPlayerReady(currentPlayerByte) &&
					StateGameManager.getInstance().isMultiplayer()) {
				DebugLog.logInfo("MainActivity GoogleGameManager eseguiCodiceFineTimerPerIlGiocatoreDiTurno " +
						"deleteParticipantInInfo giocatoreDiTurno: " +
						CardNames.getSideName(currentPlayerByte));
				GoogleGameManager.getInstance().removeParticipantFromInfo(currentPlayer);
				StateGameManager.getInstance().setMultiplayer(false);
			}
			stopPlayerTimeCountdown();
			// The last argument is true exactly when the game is no longer multiplayer, e.g. right
			// after the removal above. It lets nextCard skip its playable check.
			nextCard(true,
					"MainActivity eseguiCodiceFineTimerPerIlGiocatoreDiTurno",
					!StateGameManager.getInstance().isMultiplayer());
		} catch (final Exception eseguiCodiceFineTimerPerIlGiocatoreDiTurnoEx) {
			Log.e("Elnetia",
					"Exception MainActivity GoogleGameManager " +
							"eseguiCodiceFineTimerPerIlGiocatoreDiTurno");
			eseguiCodiceFineTimerPerIlGiocatoreDiTurnoEx.printStackTrace();
		}
	}

	/**
	 * The name is applied on the UI thread and skipped while no board exists.
	 */
	public void setOpponentName(final String displayName) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (boardGameFragment != null) {
							boardGameFragment.setOpponentName(displayName);
						}
					} catch (final Exception setVisibilityNameOpponentProfileViewRunnableEx) {
						setVisibilityNameOpponentProfileViewRunnableEx.printStackTrace();
					}
				}
			});
		} catch (final Exception setVisibilityNameOpponentProfileViewEx) {
			Log.e("Elnetia",
					"Exception MainActivity setVisibilityNameOpponentProfileView");
			setVisibilityNameOpponentProfileViewEx.printStackTrace();
		}
	}

	/**
	 * Crea, mette in pausa, riprende o rilascia il SoundPool.
	 */
	private class SoundPoolLoadTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(final Boolean... params) {
			try {
				// params are load, resume, pause and release; the first true one wins. Loading
				// also routes the volume keys to the music stream while this activity is in front.
				if (params[0]) {
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						createSoundPoolModern();
					} else {
						createSoundPoolLegacy();
					}
					if (soundPool != null) {
						soundPool.setOnLoadCompleteListener(
								new SoundPool.OnLoadCompleteListener() {
									@Override
									public void onLoadComplete(
											final SoundPool pool, final int sampleId,
											final int status) {
										soundsLoaded = true;
									}
								});
						// Keys are the raw resource ids and values the sample ids from load.
						// onIndexSelected looks sounds up by resource id, and a missing key gives
						// null.
						soundIdMap = new HashMap<>(5);
						soundIdMap.put(R.raw.flipcard,
								soundPool.load(MainActivity.this, R.raw.flipcard, 1));
						soundIdMap.put(R.raw.card_flip,
								soundPool.load(MainActivity.this, R.raw.card_flip, 1));
						soundIdMap.put(R.raw.vittoria_sound_effect,
								soundPool.load(MainActivity.this, R.raw.vittoria_sound_effect, 1));
						soundIdMap.put(R.raw.countdown,
								soundPool.load(MainActivity.this, R.raw.countdown, 1));
						soundIdMap.put(R.raw.countdown_fine,
								soundPool.load(MainActivity.this, R.raw.countdown_fine, 1));
					}
				} else if (soundPool != null) {
					// Release pauses, frees and clears the pool, so later tasks and the resumed
					// checks see null.
					if (params[1]) {
						soundPool.autoResume();
					} else if (params[2]) {
						soundPool.autoPause();
					} else if (params[3]) {
						soundPool.autoPause();
						soundPool.release();
						soundPool = null;
					}
				}
			} catch (final Exception soundPoolAsyncTaskEx) {
				Log.d("Elnetia",
						"Errore ManagerSoundPoolAsyncTask doInBackground: " +
								soundPoolAsyncTaskEx.getMessage());
				soundPoolAsyncTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Classe per la riproduzione o interruzione della musica di sottofondo.
	 */
	private class BackgroundMusicTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(final Boolean... params) {
			try {
				// params are value and isDestroy; releasing takes precedence over changing the
				// playing state.
				if (params[1]) {
					BackgroundMusicManager.getInstance().release();
				} else {
					BackgroundMusicManager.getInstance().setMusicPlaying(params[0]);
				}
			} catch (final Exception manageAudioAsyncTaskEx) {
				Log.d("Elnetia",
						"Errore MusicaDiSottofondoAsyncTask doInBackground: " +
								manageAudioAsyncTaskEx.getMessage());
				manageAudioAsyncTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Ferma il timer del tempo di gioco del giocatore se in esecuzione.
	 */
	private class StopGameTimeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// The timer is stopped only when the application reports it running, so the call
				// is safe to repeat.
				if ((CustomApplication) getApplication() != null &&
						((CustomApplication) getApplication()).isTempoDiGiocoRunning()) {
					((CustomApplication) getApplication())
							.stopTempoDiGiocoPerGiocatoreTimer("MainActivity doInBackground");
				}
			} catch (final Exception stopTempoDiGiocoPerGiocatoreAsyncTaskEx) {
				Log.d("Elnetia",
						"Errore StopTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerAsyncTask " +
								"doInBackground: " +
								stopTempoDiGiocoPerGiocatoreAsyncTaskEx.getMessage());
				stopTempoDiGiocoPerGiocatoreAsyncTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	private class PlaySoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(final Integer... params) {
			try {
				if (soundPool != null) {
					// Plays at 0.4 volume on both channels with priority 1, no loop and normal
					// speed.
					soundPool.play(params[0], 0.4F, 0.4F, 1, 0, 1.0F);
				}
			} catch (final Exception manageSoundPoolAsyncTaskEx) {
				Log.d("Elnetia",
						"Errore PlaySoundPoolAsyncTask doInBackground: " +
								manageSoundPoolAsyncTaskEx.getMessage());
				manageSoundPoolAsyncTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Carica lo stato salvato dopo il cambio di densità dello schermo.
	 */
	private class WaitDensityChangeTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Captured on the UI thread in onPreExecute, before the background restore reads it.
		 */
		SharedPreferences preferences;

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				GameStateRestorer.getInstance().restoreGameState(getApplicationContext(),
						true,
						preferences.getString("jsonCardGameTopPlayer", ""),
						preferences.getString("jsonCardGameBottomPlayer", ""),
						preferences.getString("jsonStringMap", ""),
						preferences.getString("jsonBooleanMap", ""),
						preferences.getString("jsonIntegerMap", ""));
			} catch (final Exception waitDensityTaskEx) {
				Log.e("Elnetia",
						"Errore WaitChangeDensityScreenAsyncTask doInBackground: " +
								waitDensityTaskEx.getMessage());
				waitDensityTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the screen choice through
			// createActivitySelectFragment happens there.
			onIndexSelected(21);
		}

		@Override
		protected void onPreExecute() {
			this.preferences =
					PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
		}
	}

	/**
	 * Carica lo stato salvato durante la splash screen.
	 */
	private class SplashScreenTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Captured in onPreExecute before the background restore reads it.
		 */
		SharedPreferences preferences;

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				GameStateRestorer.getInstance().restoreGameState(getApplicationContext(),
						true,
						preferences.getString("jsonCardGameTopPlayer", ""),
						preferences.getString("jsonCardGameBottomPlayer", ""),
						preferences.getString("jsonStringMap", ""),
						preferences.getString("jsonBooleanMap", ""),
						preferences.getString("jsonIntegerMap", ""));
			} catch (final Exception splashScreenTaskEx) {
				Log.e("Elnetia",
						"Errore SplashScreenTask doInBackground: " +
								splashScreenTaskEx.getMessage());
				splashScreenTaskEx.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After the restore the menu is shown through onIndexSelected(0).
			onIndexSelected(0);
		}

		@Override
		protected void onPreExecute() {
			this.preferences =
					PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
		}
	}

	/**
	 * Riferimenti alle carte sul tavolo passati al frammento di gioco.
	 */
	public static class TableCards {

		/**
		 * One shared instance for the whole process. playCard fills it for every play.
		 */
		private static TableCards instance;
		private byte playerTurn;
		private BoardGameFragment.PlayingCardView topCardPlayed = null;
		private BoardGameFragment.PlayingCardView bottomCardPlayed = null;
		private BoardGameFragment.PlayingCardView nextTopCard = null;
		private BoardGameFragment.PlayingCardView nextBottomCard = null;

		private TableCards() {}

		/**
		 * Lazily created under the class lock, so concurrent first calls get the same instance.
		 */
		public static synchronized TableCards getInstance() {
			if (instance == null) {
				instance = new TableCards();
			}
			return instance;
		}

		public BoardGameFragment.PlayingCardView getNextBottomCard() {
			return nextBottomCard;
		}

		public BoardGameFragment.PlayingCardView getBottomCardPlayed() {
			return bottomCardPlayed;
		}

		public byte getPlayerTurn() {
			return playerTurn;
		}

		public BoardGameFragment.PlayingCardView getNextTopCard() {
			return nextTopCard;
		}

		public BoardGameFragment.PlayingCardView getTopCardPlayed() {
			return topCardPlayed;
		}

		/**
		 * Clearing every slot before a new play keeps views from the previous play out of the next
		 * animation.
		 */
		protected void clearCards() {
			topCardPlayed = null;
			bottomCardPlayed = null;
			nextTopCard = null;
			nextBottomCard = null;
		}

		protected void setNextBottomCard(final BoardGameFragment.PlayingCardView cardView) {
			nextBottomCard = cardView;
		}

		protected void setBottomCardPlayed(final BoardGameFragment.PlayingCardView cardView) {
			bottomCardPlayed = cardView;
		}

		protected void setPlayerTurn(final byte turn) {
			playerTurn = turn;
		}

		protected void setNextTopCard(final BoardGameFragment.PlayingCardView cardView) {
			nextTopCard = cardView;
		}

		protected void setTopCardPlayed(final BoardGameFragment.PlayingCardView cardView) {
			topCardPlayed = cardView;
		}

		protected void setElnetiaSuit(final byte suit) {
		}
	}
}
