package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.ScoreEntry;

/**
 * Ascending progressive number, nulls last, equal values return 0.
 */
public class ScoreComparator implements Comparator<ScoreEntry> {
    @Override
    public int compare(ScoreEntry p1, ScoreEntry p2) {
    	if(p1==null && p2==null) return 0;
		if (p1 == null)
			return 1;
		if (p2 == null)
			return -1;
		return (p1.getProgressive() != p2.getProgressive()) ? ((p1.getProgressive() > p2.getProgressive())? 1 : -1) : 0;
    }
}
