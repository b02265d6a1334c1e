/*
 * Orders cards by ascending getIndex, with nulls after every card; for example, sorting indexes
 * [null, 5, 2] gives [2, 5, null].
 */
package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

public class CardSuitComparator implements Comparator<CardGame>{

	@Override
	public int compare(CardGame card1, CardGame card2) {

		if(card1==null && card2==null) return 0;
		if(card1==null) return 1; 
		if(card2==null) return -1;
		return (card1.getIndex() != card2.getIndex()) ? ((card1.getIndex() > card2.getIndex()) ? 1: -1) : 0;
	}
	
}
