/*
 * Orders PlayedCard entries by getProgressive() from lowest to highest, and places null cards
 * after all non-null ones.
 */
package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.PlayedCard;

public class PlayedCardComparator implements Comparator<PlayedCard> {
    @Override
    public int compare(PlayedCard card1, PlayedCard card2) {
    	if(card1==null && card2==null) return 0;
		if (card1 == null)
			return 1;
		if (card2 == null)
			return -1;
		// Example: progressives 3 and 5 give -1, 5 and 3 give 1, and equal values give 0.
		return (card1.getProgressive() != card2.getProgressive()) ? ((card1.getProgressive() > card2.getProgressive())? 1 : -1) : 0;
    }
}
