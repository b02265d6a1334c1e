package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

/**
 * Orders cards from least to most valuable, with nulls last; the ranking reads the trump card and
 * the PlayedCardTracker.
 */
public class CardValueComparator implements Comparator<CardGame>{

    private PlayedCardTracker pileManager = null;
	private CardGame[] cards = null;
		
	public CardValueComparator(){}

	/**
	 * Cards of the seed not yet marked played, minus those of that seed in cards; never below 0,
	 * and an error also yields 0.
	 */
	private int countRemaining(byte seed)	{
		int count = -1;
		try {
			if (pileManager == null) //solo la prima volta perchè poi mi tengo il riferimento
				pileManager = app.elnetia.state.PlayedCardTracker.getInstance();
			count = pileManager.countCards(seed);
			for (byte i = 0; cards!=null && i < cards.length; i++) {
				if(cards[i] == null) continue;
				if (cards[i].getSeed() == seed)
					count--;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count < 0 ) count = 0;
		return count;
	}

	/**
	 * True only if the card is not marked played in PlayedCardTracker and is not among cards.
	 */
	private boolean isCardUnplayed(byte r, byte seed) {
		boolean unplayed = false;
		try {
			if (pileManager == null) //solo la prima volta perchè poi mi tengo il riferimento
				pileManager = app.elnetia.state.PlayedCardTracker.getInstance();
			unplayed = pileManager.isUnplayed(r, seed);
			if(unplayed && cards !=null)
				for (int i = 0; i < cards.length; i++)
					if(cards[i] !=null && cards[i].getSymbol() == r && cards[i].getSeed() == seed)
					{
						unplayed = false; break;
					}
		} catch (Exception e) {	e.printStackTrace();	}
		return unplayed;
	}
    
	@Override
	public int compare(CardGame cb1, CardGame cb2) {
		if(cb1==null && cb2==null) return 0;
		if(cb1==null) return 1; 
		if(cb2==null) return -1;
		if(cb1.getSeed()==cb2.getSeed()) //stesso seme	
			return (cb1.getPoints() < cb2.getPoints()) ? -1: 1;

		CardGame pb_tavola = StateGameManager.getInstance().getStateGame().getCurrentLead();
		if(pb_tavola!=null) 
		{
			if(cb1.getSeed() == pb_tavola.getSeed()) // cb1 è di elnetia
			{
				// A trump ranks below a card worth 10 or more, unless it is the 10-point trump and
				// the trump ace (symbol 1) is still unplayed.
				if (cb2.getPoints() >= 10)
					return (cb1.getPoints() == 10 && isCardUnplayed((byte)1, cb1.getSeed())) ? 1 : -1;
			}
			else if(cb2.getSeed() == pb_tavola.getSeed()) // cb2 è di elnetia
			{
				if (cb1.getPoints() >= 10)
					return (cb2.getPoints() == 10 && isCardUnplayed((byte)1, cb2.getSeed())) ? -1 : 1;
			}
			else
			{ // nessuna delle due carte è di elnetia
				// Two cards of 10+ points: a card whose same-seed ace is already played ranks
				// lower; otherwise the seed with more cards left ranks higher.
				if (cb1.getPoints() >= 10 && cb2.getPoints() >= 10) {
						
					if( cb1.getPoints()== 10 && cb2.getPoints() == 11)
					{ // solo se è stato giocato l'asso dello stesso seme
						return (!isCardUnplayed((byte)1, cb1.getSeed())) ? -1 : 1;
					}
					else if( cb1.getPoints()== 11 && cb2.getPoints() == 10)
					{	// solo se è stato giocato l'asso dello stesso seme
						return (isCardUnplayed((byte)1, cb2.getSeed())) ? -1: 1;
					}
					// entrambi 10 10 oppure 11 11
					// se le hanno giocate
					boolean pb1 = isCardUnplayed((byte)1, cb1.getSeed());
					boolean pb2 = isCardUnplayed((byte)1, cb2.getSeed());
						
					if(cb1.getPoints() == 10 && cb2.getPoints() == 10	&& pb1 != pb2)
						return (!pb1) ? -1: 1;

					int cb1r = countRemaining(cb1.getSeed());
					int cb2r = countRemaining(cb2.getSeed());
					return (cb1r > cb2r) ? 1 : (cb1r < cb2r) ? -1 : 0;
				}
				if (cb1.getPoints()>=10) return 1;
				if (cb2.getPoints()>=10) return -1;
					
				byte cb1a = 0;
				byte cb2a = 0;
				
				// Under 10 points: the card with fewer unplayed aces and threes (symbols 1 and 3)
				// in its seed ranks lower.
				if(isCardUnplayed((byte)1,cb1.getSeed()))
					cb1a++;
				if(isCardUnplayed((byte)3,cb1.getSeed()))
					cb1a++;
				if(isCardUnplayed((byte)1,cb2.getSeed()))
					cb2a++;
				if(isCardUnplayed((byte)3,cb2.getSeed()))
					cb2a++;
				
				if (cb1a == cb2a)
				{ // se sono uguali guardo quale e' più lungo
					
					int cb1r = countRemaining(cb1.getSeed());
					int cb2r = countRemaining(cb2.getSeed());
					//guardo quale e' più corta
					if (cb1r < cb2r) return -1;
					if (cb1r > cb2r) return 1;
					
					// a parità di lunghezza confronto i punti
					return (cb1.getPoints() < cb2.getPoints()) ? -1: (cb1.getPoints() != cb2.getPoints()) ? 1: 0;
				}
				else {return (cb1a <= cb2a) ? -1 : 1; }
			}
		}
		// Also reached with no trump card, or when one card is trump and the other under 10
		// points: plain points decide.
		return (cb1.getPoints() != cb2.getPoints()) ? ((cb1.getPoints() > cb2.getPoints()) ? 1 : -1 ) : 0;
	}

	/**
	 * The array is kept by reference, so later changes to it alter counts and comparisons.
	 */
	public void setCards(CardGame[] cards) {
		this.cards = cards;
	}
	
}
