package app.elnetia.state;

import java.util.Comparator;

import app.elnetia.state.StateGameManager.CardGame;

/**
 * Orders cards from least to most valuable, with nulls last; the ranking reads the trump card and
 * the PlayedCardTracker.
 */
public class CardValueComparator implements Comparator<CardGame>{

    /**
     * Fetched on first use and then kept; the tracker is one shared instance for the process.
     */
    private PlayedCardTracker playedCardTracker = null;
	/**
	 * Cards whose seed and symbol are discounted from the tracker's answers; null discounts
	 * nothing.
	 */
	private CardGame[] cards = null;
		
	public CardValueComparator(){}

	/**
	 * Cards of the seed not yet marked played, minus those of that seed in cards; never below 0,
	 * and an error also yields 0.
	 */
	private int countRemaining(byte seed)	{
		// Stays -1 if the tracker throws, and the clamp below turns that into 0.
		int count = -1;
		try {
			if (playedCardTracker == null) //solo la prima volta perchè poi mi tengo il riferimento
				playedCardTracker = app.elnetia.state.PlayedCardTracker.getInstance();
			count = playedCardTracker.countCards(seed);
			// Example: the tracker reports 7 for the seed and two of these cards share it, giving
			// 5.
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
	private boolean isCardUnplayed(byte symbol, byte seed) {
		boolean unplayed = false;
		try {
			if (playedCardTracker == null) //solo la prima volta perchè poi mi tengo il riferimento
				playedCardTracker = app.elnetia.state.PlayedCardTracker.getInstance();
			// The tracker rates every symbol but 1 and 3 as unplayed, so such a card is then only
			// checked against cards.
			unplayed = playedCardTracker.isUnplayed(symbol, seed);
			if(unplayed && cards !=null)
				for (int i = 0; i < cards.length; i++)
					if(cards[i] !=null && cards[i].getSymbol() == symbol && cards[i].getSeed() == seed)
					{
						unplayed = false; break;
					}
		} catch (Exception e) {	e.printStackTrace();	}
		return unplayed;
	}
    
	@Override
	public int compare(CardGame card1, CardGame card2) {
		if(card1==null && card2==null) return 0;
		if(card1==null) return 1; 
		if(card2==null) return -1;
		// Same seed: the card with fewer points ranks lower.
		if(card1.getSeed()==card2.getSeed()) //stesso seme	
			return (card1.getPoints() < card2.getPoints()) ? -1: 1;

		// Read on every comparison, so a sort uses the state at call time; with no current lead
		// the trump rules are skipped.
		CardGame trumpCard = StateGameManager.getInstance().getStateGame().getCurrentLead();
		if(trumpCard!=null) 
		{
			if(card1.getSeed() == trumpCard.getSeed()) // card1 è di elnetia
			{
				// A trump ranks below a card worth 10 or more, unless it is the 10-point trump and
				// the trump ace (symbol 1) is still unplayed.
				if (card2.getPoints() >= 10)
					return (card1.getPoints() == 10 && isCardUnplayed((byte)1, card1.getSeed())) ? 1 : -1;
			}
			else if(card2.getSeed() == trumpCard.getSeed()) // card2 è di elnetia
			{
				if (card1.getPoints() >= 10)
					return (card2.getPoints() == 10 && isCardUnplayed((byte)1, card2.getSeed())) ? -1 : 1;
			}
			else
			{ // nessuna delle due carte è di elnetia
				// Two cards of 10+ points: a card whose same-seed ace is already played ranks
				// lower; otherwise the seed with more cards left ranks higher.
				if (card1.getPoints() >= 10 && card2.getPoints() >= 10) {
						
					if( card1.getPoints()== 10 && card2.getPoints() == 11)
					{ // solo se è stato giocato l'asso dello stesso seme
						return (!isCardUnplayed((byte)1, card1.getSeed())) ? -1 : 1;
					}
					else if( card1.getPoints()== 11 && card2.getPoints() == 10)
					{	// solo se è stato giocato l'asso dello stesso seme
						return (isCardUnplayed((byte)1, card2.getSeed())) ? -1: 1;
					}
					// entrambi 10 10 oppure 11 11
					// se le hanno giocate
					boolean ace1Unplayed = isCardUnplayed((byte)1, card1.getSeed());
					boolean ace2Unplayed = isCardUnplayed((byte)1, card2.getSeed());
						
					if(card1.getPoints() == 10 && card2.getPoints() == 10	&& ace1Unplayed != ace2Unplayed)
						return (!ace1Unplayed) ? -1: 1;

					// Reached by two 11s, or two 10s whose aces are in the same state. Example: 4
					// cards left in one seed against 2 ranks the first higher.
					int remaining1 = countRemaining(card1.getSeed());
					int remaining2 = countRemaining(card2.getSeed());
					return (remaining1 > remaining2) ? 1 : (remaining1 < remaining2) ? -1 : 0;
				}
				// Only one card reaches 10 points, and it ranks higher.
				if (card1.getPoints()>=10) return 1;
				if (card2.getPoints()>=10) return -1;
					
				byte strongLeft1 = 0;
				byte strongLeft2 = 0;
				
				// Under 10 points: the card with fewer unplayed aces and threes (symbols 1 and 3)
				// in its seed ranks lower.
				if(isCardUnplayed((byte)1,card1.getSeed()))
					strongLeft1++;
				// Each count runs from 0 to 2.
				if(isCardUnplayed((byte)3,card1.getSeed()))
					strongLeft1++;
				if(isCardUnplayed((byte)1,card2.getSeed()))
					strongLeft2++;
				if(isCardUnplayed((byte)3,card2.getSeed()))
					strongLeft2++;
				
				if (strongLeft1 == strongLeft2)
				{ // se sono uguali guardo quale e' più lungo
					
					int remaining1 = countRemaining(card1.getSeed());
					int remaining2 = countRemaining(card2.getSeed());
					//guardo quale e' più corta
					if (remaining1 < remaining2) return -1;
					if (remaining1 > remaining2) return 1;
					
					// a parità di lunghezza confronto i punti
					return (card1.getPoints() < card2.getPoints()) ? -1: (card1.getPoints() != card2.getPoints()) ? 1: 0;
				}
				else {return (strongLeft1 <= strongLeft2) ? -1 : 1; }
			}
		}
		// Also reached with no trump card, or when one card is trump and the other under 10
		// points: plain points decide.
		return (card1.getPoints() != card2.getPoints()) ? ((card1.getPoints() > card2.getPoints()) ? 1 : -1 ) : 0;
	}

	/**
	 * The array is kept by reference, so later changes to it alter counts and comparisons.
	 */
	public void setCards(CardGame[] cards) {
		this.cards = cards;
	}
	
}
