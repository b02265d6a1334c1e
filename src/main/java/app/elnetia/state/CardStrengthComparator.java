package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

/**
 * Ascending trick value, nulls last, equal values return 0.
 */
public class CardStrengthComparator implements Comparator<CardGame>{

	@Override
	public int compare(CardGame p1, CardGame p2) {

		if(p1==null && p2==null) return 0;
		if(p1==null) return 1;
		if(p2==null) return -1;
		
		return (p1.getTrick() != p2.getTrick()) ? ((p1.getTrick() > p2.getTrick()) ? 1 : -1) : 0;
	}
	
}
