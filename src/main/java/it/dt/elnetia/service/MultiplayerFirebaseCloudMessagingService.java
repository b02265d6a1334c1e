package it.dt.elnetia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import app.elnetia.state.PendingInvite;

import it.dt.elnetia.receiver.AnnullaNotificationBroadcastReceiver;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.SettingsActivity;

import java.util.Random;

public class MultiplayerFirebaseCloudMessagingService  extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onNewToken");

		sendRegistrationToServer(token);
	}

    private void sendRegistrationToServer(final String token) {
    	try {
			// The name is "elnetia" followed by the user's display name. A null display name is
			// concatenated as the text "null".
			FirebaseMessaging.getInstance().subscribeToTopic("elnetia" + GoogleGameManager.getInstance().getDisplayNameUserPlayer())
    		.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService sendRegistrationToServer task.isSuccessful()? " + task.isSuccessful());
				}
			});
    	}catch(Exception ex){
			ex.printStackTrace();
		}
    }

	/**
	 * Needed only from API 26, where a notification posted to a channel that doesn't exist is not
	 * shown. Creating an existing channel again is allowed, so this can run on every invite.
	 */
	private void setupNotificationChannel(NotificationManager notificationManager) {
		// Create the NotificationChannel on API 26 and higher
		try {
			DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService setupChannels");

			NotificationChannel adminChannel = new NotificationChannel("admin_channel",
					"New notification",
					NotificationManager.IMPORTANCE_HIGH);
			adminChannel.setDescription("Device to devie notification");
			adminChannel.enableLights(true);
			adminChannel.setLightColor(Color.RED);
			adminChannel.enableVibration(true);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(adminChannel);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		if (remoteMessage != null) {
			try {
				if(remoteMessage.getData() != null){
					DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage.getData(): " + remoteMessage.getData());
					DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived SettingsActivity.notificationEnabled: " + SettingsActivity.notificationEnabled);
					//notificationEnabled è TRUE SU ON || FALSE SU OFF
					if (!SettingsActivity.notificationEnabled) {
						if(remoteMessage.getData().get("idGame") != null &&
								CustomApplication.getMainActivity() != null) {
							CustomApplication.getMainActivity().declineInvitation(remoteMessage.getData().get("idGame"));
						}
					} else {

						DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage: " + remoteMessage.getData());
						DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage.getData().get(GoogleGameManager.NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY): " + remoteMessage.getData().get("declineInvitePlayerToPlay"));
						DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived CustomApplication.getMainActivity() != null: " + (CustomApplication.getMainActivity() != null));

						// A decline message for an invite that was sent or received earlier.
						if (remoteMessage.getData().get("declineInvitePlayerToPlay") != null) {
							// -1 means no system notification is pending, because the foreground
							// path stores -1.
							int idNotifica = PendingInvite.getInstance().getNotificationId();

							DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY: " + remoteMessage.getData().get("declineInvitePlayerToPlay"));
							DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY remove idNotifica: " + idNotifica);

							// Several names can arrive joined by "_", and each one gets its own
							// decline. A display name containing "_" would be split into separate
							// recipients.
							if(remoteMessage.getData().get("displayNamePlayerKillApp") != null &&
									!remoteMessage.getData().get("displayNamePlayerKillApp").equals("")){
								String[] displayNamesPlayerKillApp = remoteMessage.getData().get("displayNamePlayerKillApp").split("_");
								for(String displayNamePlayerKillApp: displayNamesPlayerKillApp) {
									GoogleGameManager.getInstance().sendDeclineNotification(displayNamePlayerKillApp,
											remoteMessage.getData().get("idGame"),"");
								}
							}

							// A notification is still showing, so the receiver declines and
							// removes it the same way the "No" button does.
							if(idNotifica != -1) {
								//annulla la notifica come il tasto NO
								Intent intentBroadcast = new Intent(this, AnnullaNotificationBroadcastReceiver.class);
								intentBroadcast.putExtra("idGame", remoteMessage.getData().get("idGame"));
								intentBroadcast.putExtra("notificationId", idNotifica);
								sendBroadcast(intentBroadcast);
							} else {
								// No notification is showing, so the app is in the foreground and
								// only the on-screen quick options need hiding, and only if they
								// belong to this game.
								GoogleGameManager.getInstance().declineFriendMatchOnline(remoteMessage.getData().get("idGame"));
								if (CustomApplication.getMainActivity() != null &&
										PendingInvite.getInstance().getGameId() != null &&
										PendingInvite.getInstance().getGameId().equalsIgnoreCase(remoteMessage.getData().get("idGame"))) {
									//elimina le quickOptions
									CustomApplication.getMainActivity().hideInvitationPopup();
								}
							}
						} else {
							DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_VARIANT_GAME: " + remoteMessage.getData().get("variantGame"));
							DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived PendingInvite.getInstance().getGameId(): " + PendingInvite.getInstance().getGameId());
							//eventuale notifica in attesa di risposta... l'utente ha cliccato un nuovo partner
							DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived PendingInvite.getInstance().hasNotification(): " + PendingInvite.getInstance().hasNotification());

							// variantGame is parsed with parseInt. A non-numeric value throws, the
							// outer catch takes it, and the invite is silently dropped. A missing
							// value becomes -1.
							if (!GoogleGameManager.getInstance().isValidVariantGame(remoteMessage.getData().get("variantGame") != null ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1)){
								//game in multiplayer non consentito
								//questo capita se i partner in modalità multiplayer hanno delle modalità di gioco diverse
								if(remoteMessage.getData().get("idGame") != null &&
										CustomApplication.getMainActivity() != null) {
									CustomApplication.getMainActivity().declineInvitation(remoteMessage.getData().get("idGame"));
								}
								return;
							}

							// Only one invite is kept at a time. Any earlier pending invite is
							// cancelled and declined before the new one is stored, so this must
							// run before select.
							if (PendingInvite.getInstance().getGameId() != null &&
									!PendingInvite.getInstance().getGameId().equals("")) {
								if(PendingInvite.getInstance().hasNotification()) {
									NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									notificationManager.cancel(PendingInvite.getInstance().getNotificationId());
								}
								//calcello automaticamente l'altro invito
								GoogleGameManager.getInstance().declineFriendMatchOnline(PendingInvite.getInstance().getGameId());
							}
							// The foreground path hands the invite to MainActivity by broadcast
							// and posts no system notification.
							if (CustomApplication.getMainActivity() != null &&
									CustomApplication.getMainActivity().isActivityResumed()) {
								DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService onMessageReceived isActivityReume true");
								//app aperta, attivo la ricezione del messaggio in MainActivity
								PendingInvite.getInstance().select(-1, remoteMessage.getData().get("displayNamePlayer"),
										remoteMessage.getData().get("idGame"), true);
								Intent intent = new Intent();
								intent.setAction("notificationBroadcastReceiver");
								intent.putExtra("displayNamePlayer", remoteMessage.getData().get("displayNamePlayer"));
								intent.putExtra("namePlayer", remoteMessage.getData().get("namePlayer"));
								intent.putExtra("idGame", remoteMessage.getData().get("idGame"));
								intent.putExtra("variantGame", remoteMessage.getData().get("variantGame") != null ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1);
								// These are the same extras as in the background intent, so
								// MainActivity can read both the same way.
								intent.putExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer") != null ? Integer.parseInt(remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer")) : -1);						intent.putExtra("notificationOpenActivity",true);
								sendBroadcast(intent);
							} else {
								//app in backgound/killata, ricezione messaggio
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								// The id is in 0..2999 and is not checked against ids already in
								// use. A collision replaces the other notification.
								int idNotifica = new Random().nextInt(3000);

								// Stored before posting so that a later decline message or a newer
								// invite can find and cancel this notification.
								PendingInvite.getInstance().select(idNotifica, remoteMessage.getData().get("displayNamePlayer"),
										remoteMessage.getData().get("idGame"), false);
								Intent intent = new Intent(this, MainActivity.class);
								intent.putExtra("displayNamePlayer", remoteMessage.getData().get("displayNamePlayer"));
								intent.putExtra("namePlayer", remoteMessage.getData().get("namePlayer"));
								intent.putExtra("idGame", remoteMessage.getData().get("idGame"));
								intent.putExtra("notificationId", idNotifica);
								//utente ha premuto su "si" alla popup dell'invito online (partita multiplayer gestita da firebase)
								intent.putExtra("invitoAccettato", true);
								intent.putExtra("notificationOpenActivity", true);
								intent.putExtra("variantGame", remoteMessage.getData().get("variantGame") != null ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1);
								intent.putExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer") != null ? Integer.parseInt(remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer")) : -1);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								int SDK_INT = android.os.Build.VERSION.SDK_INT;
								// The channel must exist before notify() on API 26+.
								if (SDK_INT >= android.os.Build.VERSION_CODES.O) {
									setupNotificationChannel(notificationManager);
								}
								// Request code 0 plus FLAG_UPDATE_CURRENT means every invite
								// reuses one PendingIntent. Its extras are overwritten by the
								// latest invite, so an older notification's "Si" opens the newest
								// game.
								PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
										PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

								Bitmap icon = BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_launcher);
								String displayNamePlayerDaInvitare = "";
								DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService NOTIFICATION_DISPLAY_NAME_PLAYER: " + remoteMessage.getData().get("displayNamePlayer"));
								DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService NOTIFICATION_NAME_PLAYER: " + remoteMessage.getData().get("namePlayer"));
								DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService NOTIFICATION_ID_GAME: " + remoteMessage.getData().get("idGame"));
								DebugLog.logInfo("MultiplayerFirebaseCloudMessagingService notificationId: " + idNotifica);

								if ((remoteMessage.getData().get("namePlayer") != null) &&
										(!remoteMessage.getData().get("namePlayer").trim().equals("")))
									displayNamePlayerDaInvitare += remoteMessage.getData().get("namePlayer").trim() + " alias ";
								// Example: namePlayer " N " and displayNamePlayer "D" give "N
								// alias D ti ha invitato a giocare, accetti la sfida?". A blank
								// namePlayer drops the "alias" part.
								displayNamePlayerDaInvitare += remoteMessage.getData().get("displayNamePlayer") +
										" ti ha invitato a giocare, accetti la sfida?";

								Intent intentBroadcast = new Intent(this, AnnullaNotificationBroadcastReceiver.class);
								intentBroadcast.putExtra("idGame", remoteMessage.getData().get("idGame"));
								intentBroadcast.putExtra("notificationId", idNotifica);
								// This shares request code 0 with FLAG_UPDATE_CURRENT, so "No"
								// always carries the idGame and notificationId of the most recent
								// invite.
								PendingIntent pendingIntentBroadcast =
										PendingIntent.getBroadcast(this, 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

								Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								NotificationCompat.Builder notificationBuilder =
										new NotificationCompat.Builder(this, "admin_channel");
								notificationBuilder.setSmallIcon(R.drawable.ic_launcher); //necessaria per l'invio notifica

								notificationBuilder.setLargeIcon(icon);

								//settaggio effettivo della notifica
								notificationBuilder.setContentTitle("Elnetia - Invito a Giocare");
								notificationBuilder.setContentText(displayNamePlayerDaInvitare);
								notificationBuilder.setAutoCancel(true);
								notificationBuilder.setSound(alarmSound);
								notificationBuilder.setContentIntent(pendingIntent);

								notificationBuilder.addAction(R.drawable.book_36, "Si", pendingIntent);
								notificationBuilder.addAction(R.drawable.book_36, "No", pendingIntentBroadcast);
								// Dismissing the notification counts as "No" and sends the same
								// decline broadcast.
								notificationBuilder.setDeleteIntent(pendingIntentBroadcast);

								// The Lollipop check is always true on API levels that support
								// this builder's features.
								if (SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									notificationBuilder.setColor(getResources().getColor(R.color.browser_actions_bg_grey));
								}

								notificationManager.notify(idNotifica, notificationBuilder.build());
							}
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
