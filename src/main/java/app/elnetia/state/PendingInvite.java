package app.elnetia.state;

/**
 * Process-wide holder of at most one invite: a game id and the notification it was posted with.
 */
public class PendingInvite {
	
	private static PendingInvite instance;
	
	/**
	 * -1 together with the empty game id marks no invite; clear() restores both.
	 */
	private int notificationId = -1;
	private String gameId = "";
	
	private PendingInvite() {}
	
	public static synchronized PendingInvite getInstance() {
		if (instance == null)
			instance = new PendingInvite();
		return instance;
	}

	/**
	 * A null or empty game id leaves the previous invite in place.
	 */
	public void select(int notificationId, String displayName, String gameId, boolean inForeground){
		if(gameId!= null && !gameId.equals("")) {
			this.notificationId = notificationId;
			this.gameId = gameId;
		}
	}

	public String getGameId() {
		return gameId;
	}

	public int getNotificationId(){
		return notificationId;
	}
	
	/**
	 * -1 means no notification posted, so an invite stored with id -1 also reads as none.
	 */
	public boolean hasNotification(){
		return notificationId != -1;
	}

	public void clear(){
		notificationId = -1;
		gameId = "";
	}
	
}
