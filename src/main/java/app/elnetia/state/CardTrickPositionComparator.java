/*
 * Orders cards by ascending getTrickPosition, with null cards after all others; for example,
 * positions 2 and 0 put the second card first, and equal positions compare as 0.
 */
package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

public class CardTrickPositionComparator implements Comparator<CardGame>{

	@Override
	public int compare(CardGame card1, CardGame card2) {

		if(card1==null && card2==null) return 0;
		if(card1==null) return 1;
		if(card2==null) return -1;
		
		return (card1.getTrickPosition() != card2.getTrickPosition()) ? ((card1.getTrickPosition() > card2.getTrickPosition()) ? 1 : -1) : 0;
	}
	
}
