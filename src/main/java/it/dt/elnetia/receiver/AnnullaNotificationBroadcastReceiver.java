package it.dt.elnetia.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import app.elnetia.state.PendingInvite;

public class AnnullaNotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extra yields 0, so cancel() below targets id 0 rather than failing.
			int notificationId = intent.getIntExtra("notificationId", 0);
			String idGame = intent.getStringExtra("idGame");
			DebugLog.logInfo("AnnullaNotificationBroadcastReceiver notificationId: " + notificationId);
			DebugLog.logInfo("AnnullaNotificationBroadcastReceiver matchmaker: " + idGame);

			// The decline is sent before the local state is cleared and the notification removed.
			// idGame may be null if the sender omitted it.
			GoogleGameManager.getInstance().declineFriendMatchOnline(idGame);
			PendingInvite.getInstance().clear();

			NotificationManager mNotificationManager;
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.cancel(notificationId);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
