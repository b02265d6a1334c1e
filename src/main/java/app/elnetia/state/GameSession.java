package app.elnetia.state;

public class GameSession {
	
	private static GameSession instance;
	
	private int notificationId = -1;
	private String gameId = "";
	
	private GameSession() {}
	
	public static synchronized GameSession getInstance() {
		if (instance == null)
			instance = new GameSession();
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
