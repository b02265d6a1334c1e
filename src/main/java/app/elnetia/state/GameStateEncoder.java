/*
 * Turns an array of one-letter element codes, plus an optional played card, into one string. The
 * string is a header built from GoogleGameManager values, then "=", then each element written as
 * letter*value and joined by "+". Only "b" (the bottom card's symbol;seed as numbers) and "h" (the
 * local player name) carry data. The other listed letters encode with an empty value, and an
 * unlisted letter adds nothing. The public methods synchronize on the single shared instance.
 */
package app.elnetia.state;

import app.elnetia.state.StateGameManager.CardToPlay;
import app.multiplayer.GoogleGameManager;

public class GameStateEncoder {
	
	private static GameStateEncoder instance;
	
	private GameStateEncoder(){}
	
	/**
	 * Format is level*turn*name*displayName; nextTurnCounter is called once per encoded state.
	 * Any exception yields an empty header.
	 */
	private synchronized String buildHeader() {
		try{
			String header = GoogleGameManager.getInstance().getLocalParticipantValue(0)+"";
			header += "*";
			header += GoogleGameManager.getInstance().nextTurnCounter();
			header += "*";
			header += GoogleGameManager.getInstance().getNameUserPlayer();
			header += "*";
			header += GoogleGameManager.getInstance().getDisplayNameUserPlayer();
			return header;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static synchronized GameStateEncoder getInstance() {
		if (instance == null) {
			instance = new GameStateEncoder();
		}
		return instance;
	}
	
	
    private String getSessionPart(){	
    	return GoogleGameManager.getInstance().getNameUserPlayer();
    }

	// codifica un singolo elemento come "lettera*valore"
    private synchronized String encodeCard(String objRepresentation, CardToPlay playedCard){
       String result = ""; 
       try {
    	   switch (objRepresentation) {
			case "b":
				result = "b*" + encodeBottomCard(playedCard);
				break;
			case "c":
				result = "c*";
				break;
			case "d":
				result = "d*" + emptySegment();
				break;
			case "e":
				result = "e*";
				break;
			case "f":
				result = "f*" + emptyBlock();
				break;
			case "g":
				result = "g*";
				break;
			case "h":
				result = "h*" + getSessionPart();
				break;
		}
       }catch (Exception e) {
    	   e.printStackTrace();
       }
       return result;
    }
    
   private String emptySegment(){return "";}
	    
   // vuota se la carta non c'è
   private String encodeBottomCard(CardToPlay playedCard){
	   String position = "";
	   if (playedCard != null && playedCard.getBottomCardGamePlayed() != null) {
		   // Casting the byte symbol and seed to int writes them as decimal numbers, so symbol 1
		   // with seed 'd' becomes "1;100".
		   position = (int) playedCard.getBottomCardGamePlayed().getSymbol() + ";" + (int) playedCard.getBottomCardGamePlayed().getSeed();
       }
	   return position;
   }
   
   private String emptyBlock(){return "";}
   
   public synchronized String encodeState(String[] objRepresentationVector, CardToPlay playedCard){
	   String stringResult = "";
       try{
    	   // An empty vector gives an empty string, with no header and no call to the turn
    	   // counter.
    	   if (objRepresentationVector.length > 0)
    	       stringResult = buildHeader() + "=";
           for(byte a = 0; a < objRepresentationVector.length; a++){
               // The separator goes before every element except the first, so {"b","h"} gives
               // header=b*1;100+h*name.
               if(a > 0)
            	   stringResult = stringResult + "+";
               stringResult = stringResult + new String(encodeCard(objRepresentationVector[a], playedCard));
           }
           
       }catch (Exception e) {
    	   e.printStackTrace();
       }
       return stringResult;
   }
}
