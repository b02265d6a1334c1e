/*
 * Keeps one CardTracker per suit in a single shared instance, picked by the seed letters 'b', 'c',
 * 'd' and 's'. addCard marks a card's symbol as played in its suit's pile. countCards and
 * isUnplayed read back the remaining count and whether the ace or three is still out. clearPiles
 * resets all four piles for a new hand.
 */
package app.elnetia.state;

import app.elnetia.state.StateGameManager.CardGame;

public class PlayedCardTracker {

	private static PlayedCardTracker instance;
	private CardTracker coppePile   = new CardTracker();
	private CardTracker denariPile  = new CardTracker();
	private CardTracker bastoniPile = new CardTracker();
	private CardTracker spadePile   = new CardTracker();

	private PlayedCardTracker(){ }
	
	public static synchronized PlayedCardTracker getInstance(){
		if (instance == null)
			instance = new PlayedCardTracker();
		return instance;
	}

	public void addCard(CardGame c) {
		if (c == null) return;

		CardTracker pile = null;

		byte seed = c.getSeed();
		switch (seed) {
			case 'b':
				pile = bastoniPile;
				break;
			case 'c':
				pile = coppePile;
				break;
			case 'd':
				pile = denariPile;
				break;
			case 's':
				pile = spadePile;
				break;
		}
		// A seed outside the four letters matches no pile, so the card is ignored rather than
		// recorded.
		if (pile == null) return;

		pile.markPlayed(c.getSymbol()); // valore della carta
	}

	public int countCards(byte seed) {
		CardTracker pile = null;
		switch (seed) {
			case 'b': 
				pile = bastoniPile;
				break;
			case 'c': 
				pile = coppePile;
				break;
			case 'd': 
				pile = denariPile;
				break;
			case 's': 
				pile = spadePile;
				break;
		}
		// An unknown seed reports 10 remaining instead of failing.
		if (pile == null) return 10;
		return pile.getRemaining(); 
	}
	
	public boolean isUnplayed(byte symbol, byte seed)
	{
		// Any other symbol, and below any unknown seed, reads as unplayed, so callers treat it as
		// still dangerous.
		if (symbol!=1 && symbol!=3) return true; //potente solo asso tre
		
		CardTracker pile = null;
		switch (seed) {
			case 'b': 
				pile = bastoniPile;
				break;
			case 'c': 
				pile = coppePile;
				break;
			case 'd': 
				pile = denariPile;
				break;
			case 's': 
				pile = spadePile;
				break;
		}
		if (pile == null) return true;
		return (symbol == 1) ? pile.isAceUnplayed() : pile.isThreeUnplayed();
	}

	public void clearPiles(){
		try {
			coppePile.reset();
			spadePile.reset();
			bastoniPile.reset();
			denariPile.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
