package app.elnetia.state;

public class GameSession {
	
	private static GameSession instance;
	
	private int selectedIndex = -1;
	private String selectedValue = "";
	
	private GameSession() {}
	
	public static synchronized GameSession getInstance() {
		if (instance == null)
			instance = new GameSession();
		return instance;
	}

	/**
	 * A null or empty image leaves the previous selection in place.
	 */
	public void select(int index, String name, String image, boolean selectedStateParam){
		if(image!= null && !image.equals("")) {
			this.selectedIndex = index;
			this.selectedValue = image;
		}
	}

	public String getValue() {
		return selectedValue;
	}

	public int getIndex(){
		return selectedIndex;
	}
	
	/**
	 * -1 means nothing selected, so a selection made with index -1 also reads as none.
	 */
	public boolean hasSelection(){
		return selectedIndex != -1;
	}

	public void clear(){
		selectedIndex = -1;
		selectedValue = "";
	}
	
}
