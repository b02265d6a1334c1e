package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.PlayedCard;

/**
 * Ascending progressive number, nulls last, equal values return 0.
 */
public class StateStore implements Comparator<PlayedCard> {
    @Override
    public int compare(PlayedCard p1, PlayedCard p2) {
    	if(p1==null && p2==null) return 0;
		if (p1 == null)
			return 1;
		if (p2 == null)
			return -1;
		return (p1.getProgressive() != p2.getProgressive()) ? ((p1.getProgressive() > p2.getProgressive())? 1 : -1) : 0;
    }
}
