package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

/**
 * Ascending index, nulls last, equal indexes return 0.
 */
public class CardSuitComparator implements Comparator<CardGame>{

	@Override
	public int compare(CardGame p1, CardGame p2) {

		if(p1==null && p2==null) return 0;
		if(p1==null) return 1; 
		if(p2==null) return -1;
		return (p1.getIndex() != p2.getIndex()) ? ((p1.getIndex() > p2.getIndex()) ? 1: -1) : 0;
	}
	
}
