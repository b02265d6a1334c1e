/*
 * Orders cards by ascending getTrick value, with nulls after every card; equal values return 0, so
 * a stable sort keeps their prior order.
 */
package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

public class CardTrickComparator implements Comparator<CardGame>{

	@Override
	public int compare(CardGame card1, CardGame card2) {

		if(card1==null && card2==null) return 0;
		if(card1==null) return 1;
		if(card2==null) return -1;
		
		return (card1.getTrick() != card2.getTrick()) ? ((card1.getTrick() > card2.getTrick()) ? 1 : -1) : 0;
	}
	
}
