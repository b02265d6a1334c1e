package it.dt.elnetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.board.DebugLog;
import app.elnetia.state.StateGameManager;
import app.multiplayer.GoogleGameManager;

/**
 * Started by MainActivity only to learn when the app's task is removed (the user swipes the app
 * away). During an online game the player then leaves it as on an explicit request: the invited
 * players get the decline with "displayNamePlayerKillApp", which the other side's
 * MultiplayerFirebaseCloudMessagingService.onMessageReceived passes on to the others.
 */
public class KillAppListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; only the started state is used.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.logInfo("KillAppListenerService onStartCommand");
		// Not restarted after the process is killed: there is no game left to leave.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Super runs first; leaving the game comes after it and has its failures caught.
		super.onTaskRemoved(rootIntent);
		try {
			DebugLog.logInfo("KillAppListenerService onTaskRemoved isMultiplayer? " + StateGameManager.getInstance().isMultiplayer());
			if (StateGameManager.getInstance().isMultiplayer()) {
				// true: the invites are declined with the kill-app list and the game state is saved.
				GoogleGameManager.getInstance().clearInvitesAndLeave(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Outside the try, so the service stops after every task removal, even when leaving
		// failed.
		stopSelf();
	}
}
