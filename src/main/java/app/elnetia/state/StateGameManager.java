/*
 * Runs a two-sided, 40-card trick-taking game and keeps its state. The shared GameState singleton
 * holds the deck, the cards played and a set of named int, bool and string values. Its JSON
 * methods save those values and load them back. A hand starts in startNewHand or
 * startNewHandMultiplayer, which deals the deck from a long seed in dealFromSeed and puts each
 * side's three cards into a PlayerHand. Each card then goes through playCard, which resolves the
 * trick once both table slots in CardToPlay are filled, adds its points, draws replacement cards
 * by array index and calls calculateScore after the fortieth card. restoreGame rebuilds a saved
 * hand by dealing again from the stored seed and replaying the recorded cards in order.
 */
package app.elnetia.state;

import android.animation.ValueAnimator;
import android.util.Log;

import app.ai.CardSelector;
import app.ai.CardStrength;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;

import it.dt.elnetia.ui.CustomApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; every public entry point works on the same GameState, CardToPlay and
 * the two PlayerHand objects built in the constructor.
 */
public class StateGameManager {
	private static StateGameManager instance;
	private GameState gameState;
	private PlayerHand playerUser;
	private PlayerHand playerOpponent;
	/**
	 * Used only by nextCardToPlay, which asks it to choose a card whenever that method does not
	 * stop early to wait for a player.
	 */
	private CardSelector androidPlayer;

	private CardSuitComparator cardComparator = new CardSuitComparator();
	private CardTrickComparator trickComparator = new CardTrickComparator();
	private CardTrickPositionComparator dealComparator = new CardTrickPositionComparator();
	/**
	 * Both lists are rebuilt from scratch by each calculateScore call and hold only cards worth
	 * more than zero points, sorted with trickComparator.
	 */
	private List<CardGame> topCardsTaken = new ArrayList<CardGame>(40);
	private List<CardGame> bottomCardsTaken = 
			new ArrayList<CardGame>(40);
	/**
	 * Kept apart from the stored "inizio_partita_multiplayer" flag: this field decides whether
	 * GoogleGameManager is told about plays and which seed key a multiplayer hand deals from.
	 */
	private boolean multiplayer;
	/**
	 * Set to false at the start of every playCard and back to true only by nextCardToPlay when a
	 * ready multiplayer user has to choose a card.
	 */
	private boolean playable;
	
	/**
	 * Any exception is caught and printed, so a failure during setup leaves the hands or
	 * androidPlayer null instead of stopping the singleton from being created.
	 */
	private StateGameManager(){
		this.multiplayer = false;
		this.playable = true;
		this.gameState = GameState.getInstance();
		this.playerUser = null;
		this.playerOpponent = null;
		this.androidPlayer = null;		
		try{
			// Hand id 0 and hand id 1 match the owner and position codes 0 and 1 that the rest of
			// the class reads from CardGame.
			this.playerUser = new PlayerHand((byte) 0);
			this.playerOpponent = new PlayerHand((byte) 1);
			this.gameState.resetGame();
			this.androidPlayer = CardSelector.getInstance();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
		
	/**
	 * Deals all 40 cards from a seed, so the same seed always gives the same deal. The seed is
	 * also saved under a key chosen by the multiplayer flag. Each card gets its owner, hand slot
	 * (dealOrder) and deck position. startNewHand and startNewHandMultiplayer call it only after
	 * clearing both hands, and distributeCards has to run afterwards to put the cards into them.
	 */
	private void dealFromSeed(Long seed) {

		try {
			// Holds the array indices not yet drawn; each draw removes one entry, so every card is
			// picked exactly once.
			List<Byte> seedList = new ArrayList<>(40);
			for (byte index = 0; index < 40; index++) {
				seedList.add(index);
			}
			// java.util.Random gives the same sequence for the same long, so two devices holding
			// the same seed draw the cards in the same order.
			Random seedRandom = new Random(seed.longValue());
			// In a multiplayer hand the seed goes to both multiplayer keys, so the restore path in
			// startNewHandMultiplayer can deal the same cards again; a single-player hand saves it
			// under "seed_carte" for startNewHand to reuse.
			if (gameState.getBoolValue("inizio_partita_multiplayer")) {
				this.gameState.setStringValue("seed_carte_multiplayer_ripristino", seed.toString());
				this.gameState.setStringValue("seed_carte_multiplayer", seed.toString());
			}
			else this.gameState.setStringValue("seed_carte", seed.toString());

			byte dealer = this.gameState.getIntValue("giocatore_mazziere").byteValue();

			// The three cards drawn first, at draw steps 1 to 3, go to this side, and the dealer
			// gets steps 4 to 6.
			byte firstCardOwner = CardNames.swapSide(dealer);
			CardGame[] cards = this.gameState.getCards();
			// The array is put into a fixed order before drawing, so the result depends only on
			// the seed and not on how an earlier hand left the array sorted.
			Arrays.sort(cards, this.cardComparator);
			for (byte index = 0; index < 40; index++) {
				// The draw picks a position in the shrinking list of unused indices, not a card
				// index, so the range narrows from 40 down to 1.
				int randomSeedIndex = seedRandom.nextInt(seedList.size());
				byte owner;
				switch (index) {
				case 1:
				case 2:
				case 3:
					owner = firstCardOwner;
					break;
				case 4:
				case 5:
				case 6:
					owner = dealer;
					break;
				default:
					// the first card (the face-up one) and the rest of the deck stay on the table
					owner = 3;
				}
				Byte key = seedList.get(randomSeedIndex);
				CardGame cardGame = cards[key.byteValue()];
				cardGame.setOwner(owner);
				cardGame.setPosition(owner);
				cardGame.setTrick((byte) 0);
				// The face-up card drawn at step 0 is placed last, at 39; every other card moves
				// down by one, so step 1 gets 0 and step 39 gets 38.
				cardGame.setTrickPosition((byte) (index == 0 ? 39 : index - 1));
				cardGame.setPlayed(true);
				// Only the step-0 card is marked first, and it becomes the current lead whose suit
				// playCard uses to settle tricks between different suits.
				cardGame.setFirst(index == 0);

				byte dealOrder;
				// Deck cards get 4, which PlayerHand.placeCard rejects. Hand cards get slots 0 to
				// 2: step 2 gives 2 - 1 = 1 and step 5 gives 5 - 4 = 1.
				if (owner == 3) {
					dealOrder = 4;
				} else {
					dealOrder = (index >= 4) ? (byte) (index - 4) : (byte) (index - 1);
				}
				cardGame.setDealOrder(dealOrder);

				if (cardGame.isFirst()) {
					this.gameState.setCurrentLead(cardGame);
				}
				// Removing by list position keeps the drawn index from being picked again.
				seedList.remove(randomSeedIndex);
			}
			// The final sort sets the array order that playCard relies on when it draws
			// replacement cards by index, starting from the value 6 set when a hand starts.
			Arrays.sort(cards, this.dealComparator);
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager assegnazioneCartePredefinita");
			e.printStackTrace();
		}
	}

	/**
	 * A hand that is not restored is seeded from the current time in milliseconds.
	 */
	private void dealRandom() {
		dealFromSeed(System.currentTimeMillis());
	}

	/**
	 * Puts each card that dealFromSeed marked as played into the hand matching its owner code 0 or
	 * 1; deck cards (owner 3) and any other codes are skipped.
	 */
	private void distributeCards() {
		try {
			CardGame[] cards = this.gameState.getCards();			
			for(byte index = 0; index < cards.length; index++){
				CardGame cardGame = cards[index];
				PlayerHand playerHand = null;
				if (cardGame.isPlayed()){
					
					switch(cardGame.getOwner()){
						case 0:
							playerHand = this.playerUser;
							break;
						case 1:
							playerHand = this.playerOpponent;
							break;	
						default:
							break;
					}

					if (playerHand != null){
						playerHand.placeCard(cardGame);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	public static synchronized StateGameManager getInstance(){
		if (instance == null){
			instance = new StateGameManager();
		}
		return instance;
	}
	
	public void setRematchMultiplayer(boolean rivincita) {
		try {
			this.gameState.setBoolValue("rivincita_partita_multiplayer", rivincita);
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager setRivincitaMultiplayer");
			e.printStackTrace();
		}
	}		
		
	/**
	 * Overwrites the seed that startNewHandMultiplayer reads when the multiplayer field is true,
	 * so it has to be called before that hand is dealt.
	 */
	public void setSeedMultiplayer(String seed){
		try{
			DebugLog.logWarning("StateGameManager setSeedMultiplayer seed: " + seed);
			this.gameState.setStringValue("seed_carte_multiplayer", seed);			
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager setSeedMultiplayer");
			e.printStackTrace();
		}
	}
		
	public void setStateGame(int state){
		try{
			getStateGame().setIntValue("stato_del_gioco", state);
			CustomApplication.getMainActivity();
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager setStateGame");
			e.printStackTrace();
		}
	}
	
	public void setStateGamePerPlayer(int state){
		try{
			this.gameState.setIntValue("stato_del_gioco_per_giocatore", state);	
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
		
	/**
	 * Totals each side's points from the final card owners and builds the two taken-card lists.
	 * The first call in a hand also updates the win counters and ends the hand. A repeated call
	 * only recomputes the scores, because "calc_punteggio_effettuato" is checked after the scores
	 * are written.
	 */
	public void calculateScore(){
		try{
			this.topCardsTaken.clear();
			this.bottomCardsTaken.clear();
			CardGame[] cards = this.gameState.getCards();
			byte cardsSize = (byte)cards.length;	
			
			int puntiCalcolatiUser = 0;
			int puntiCalcolatiAndroid = 0;
			List<CardGame> list = null;
			for (byte index = 0; index < cardsSize; index++) {
				CardGame cardGame = cards[index];
				// Cards owned by side 0 count toward "score_score_android" and go to
				// bottomCardsTaken; every other owner code, including cards still on the table or
				// in the deck, counts for the user side.
				if (cardGame.getOwner() == 0){
					list = this.bottomCardsTaken;		
					// Cards worth zero or less are skipped before being listed, so the taken lists
					// hold only cards that score.
					if (cardGame.getPoints() > 0){
						puntiCalcolatiAndroid += cardGame.getPoints();
					}
					else continue;
				}
				else{		
					list = this.topCardsTaken;			
					if (cardGame.getPoints() > 0){
						puntiCalcolatiUser += cardGame.getPoints();
					}
					else continue;
				}
				if (list != null){
					list.add(cardGame);
				}				
			}			
			
			Collections.sort(this.topCardsTaken, this.trickComparator);
			Collections.sort(this.bottomCardsTaken, this.trickComparator);
			
			// The scores are written on every call, even when the counters below were already
			// updated for this hand.
			this.gameState.setIntValue("score_score_user", puntiCalcolatiUser);
			this.gameState.setIntValue("score_score_android", puntiCalcolatiAndroid);			
					
			// The flag is cleared when a new hand starts (unless restoring) and set at the end of
			// this method, so the counters and dealer rotation below run at most once per hand.
			if (this.gameState.getBoolValue("calc_punteggio_effettuato"))
				return;
															
			if (this.gameState.getBoolValue("inizio_partita_multiplayer")){						
				// The dealer passes to the other side here, which is why startNewHandMultiplayer
				// keeps the stored dealer when it is not starting a new game.
				this.gameState.setIntValue("giocatore_mazziere", new Integer(CardNames.swapSide(this.gameState.getIntValue("giocatore_mazziere").byteValue())));
				byte mazziereIniziale = this.gameState.getIntValue("giocatore_mazziere").byteValue();
				byte posizioneSuccessiva = mazziereIniziale;
				GoogleGameManager.Participant nextParticipant = null;
				// look for the next online participant after the dealer
				do{
					// The loop ends at the first non-null online participant or when the position
					// gets back to the dealer; if none is found, "posizione_master" keeps its old
					// value.
					posizioneSuccessiva = CardNames.swapSide(posizioneSuccessiva);				
					nextParticipant = GoogleGameManager.getInstance().getParticipant(posizioneSuccessiva);
				} while ((nextParticipant == null || (nextParticipant != null && !nextParticipant.isOnline())) && (posizioneSuccessiva != this.gameState.getIntValue("giocatore_mazziere").byteValue()));
					
				if (nextParticipant != null){
					this.gameState.setIntValue("posizione_master", nextParticipant.getRoomPosition());
				}
				
				// The hand counter counts finished multiplayer hands and is set back to zero by
				// resetHandCounter when a match starts or a game is reset.
				this.gameState.incrementHandCounter();
							
				if (isMultiplayer() && CustomApplication.getMainActivity() != null
						&& (CustomApplication) CustomApplication.getMainActivity().getApplication() != null){
					((CustomApplication) CustomApplication.getMainActivity().getApplication()).startNextSmazzataTimer();
				}
					
				// A tie increments neither win counter; the same rule holds in the single-player
				// branch.
				if (this.gameState.getIntValue("score_score_user") > this.gameState.getIntValue("score_score_android")){
					this.gameState.setIntValue("winner_multiplayer_game_user", this.gameState.getIntValue("winner_multiplayer_game_user") + 1);
				}
				else if (this.gameState.getIntValue("score_score_user") < this.gameState.getIntValue("score_score_android")){
					this.gameState.setIntValue("winner_multiplayer_game_opponent", this.gameState.getIntValue("winner_multiplayer_game_opponent") + 1);
				}
			}
			else{					
				// Runs first so that, on a new calendar day, the daily single-player counters go
				// back to zero before this result is added.
				this.resetTodaySinglePlayerData();				
				if (this.gameState.getIntValue("score_score_user") > this.gameState.getIntValue("score_score_android")){
					this.gameState.setIntValue("winner_singleplayer_game_user", this.gameState.getIntValue("winner_singleplayer_game_user") + 1);
				}
				else if (this.gameState.getIntValue("score_score_user") < this.gameState.getIntValue("score_score_android")){
					this.gameState.setIntValue("winner_singleplayer_game_opponent", this.gameState.getIntValue("winner_singleplayer_game_opponent") + 1);
				}
			}
			// Marks the hand as ended; isGameEnded reads this flag, and restoreGame uses it to
			// skip restoring.
			this.gameState.setBoolValue("score_end_game", true);
			this.gameState.setBoolValue("calc_punteggio_effettuato", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<CardGame> getBottomCardsTaken() {
		return bottomCardsTaken;
	}

	public List<CardGame> getTopCardsTaken() {
		return topCardsTaken;
	}

	/**
	 * Any id other than 0 returns the opponent hand.
	 */
	public PlayerHand getPlayer(byte player){
		return (player == 0) ? this.playerUser : this.playerOpponent;
	}
	
	public GameState getStateGame(){
		return this.gameState;
	}
	
	public boolean isPlayable(){
		return this.playable;
	}
	
	public boolean isMultiplayer(){
		return this.multiplayer;
	}
	
	/**
	 * Returns false when the read throws, as well as when the flag was never set.
	 */
	public boolean isRematchMultiplayer() {
		try{
			return this.gameState.getBoolValue("rivincita_partita_multiplayer");
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager isRivincitaMultiplayer");
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Puts one card on the table. When both slots are filled it settles the trick, adds the
	 * points, hands out replacement cards from the deck and records the play for a later restore.
	 * Synchronized because the user, the automatic player and replayed moves all go through here.
	 * The card's position (0 or 1) picks the table slot and the played-card list, while its owner
	 * is overwritten as the card moves.
	 */
	public synchronized void playCard(CardGame cardGame, 
			PlayerHand playerGame){
		
		try{
			// Turned off before any check, so an early return below also leaves the game not
			// playable until nextCardToPlay turns it back on.
			this.setPlayable(false);
			CardToPlay cardToPlay = this.gameState.getCardToPlay();
			CardGame currentLeadCard = this.gameState.getCurrentLead();
			DebugLog.logInfo("StateGameManager managerCardGameToPlay cardGame != null ? " + (cardGame != null));
			DebugLog.logInfo("StateGameManager managerCardGameToPlay cardToPlay != null ? " + (cardToPlay != null));
			// With no lead card yet, meaning no deal has run, the play is ignored and no counter
			// changes.
			if (cardToPlay == null || cardGame == null || currentLeadCard == null){
				
				return;
			}
			
			// Both slots still filled means the last trick was settled but not cleared; clearing
			// also drops the replacement-card references, which changes the removeCard test near
			// the end of this method.
			if (cardToPlay.getTopCardGamePlayed() != null && cardToPlay.getBottomCardGamePlayed() != null){
				DebugLog.logInfo("StateGameManager managerCardGameToPlay reset cardToPlay");
				this.gameState.getCardToPlay().clear();				
			}

			DebugLog.logInfo("StateGameManager managerCardGameToPlay cardGame: " + cardGame.getSymbol() + CardNames.getSuitName(cardGame.getSeed()));		
			DebugLog.logInfo("StateGameManager managerCardGameToPlay cardGame positionInit: " + CardNames.getSideName(cardGame.getPosition()));		
			// Owner 2 marks a card lying on the table until the trick is settled and it passes to
			// the winner.
			cardGame.setOwner((byte) 2);
			
			// The slot comes from the card's fixed position, not its current owner, so each side
			// always fills the same slot.
			if (cardGame.getPosition() == 0){
				cardToPlay.setTopCardGamePlayed(cardGame);
			}
			else if(cardGame.getPosition() == 1){
				cardToPlay.setBottomCardGamePlayed(cardGame);
			}

			this.gameState.getTrickCount();
			cardToPlay.setPlayerTurn(cardGame.getPosition());			
						
			// "progressivo_carta" counts every card played in the hand, and 40 triggers the final
			// scoring below.
			this.gameState.setIntValue("progressivo_carta", this.gameState.getIntValue("progressivo_carta") + 1);
								
			DebugLog.logInfo("StateGameManager managerCardGameToPlay prima GIOCATORE DI TURNO: " + CardNames.getSideName(this.gameState.getIntValue("giocatore_di_turno").byteValue()));
			DebugLog.logInfo("StateGameManager managerCardGameToPlay prima cardToPlay.getTopCardGamePlayed() != null ? " + (cardToPlay.getTopCardGamePlayed() != null));
			DebugLog.logInfo("StateGameManager managerCardGameToPlay prima cardToPlay.getBottomCardGamePlayed() != null ? : " + (cardToPlay.getBottomCardGamePlayed() != null));
		
			// The trick is settled only when the second card arrives; after the first card, the
			// turn just passes to the other side.
			if ((cardToPlay.getTopCardGamePlayed() != null) && (cardToPlay.getBottomCardGamePlayed() != null)){
				int winnerThisTurn = -1;
				// Same suit: the top card wins only with strictly more points, so equal points go
				// to side 1.
				if (cardToPlay.getTopCardGamePlayed().getSeed() == cardToPlay.getBottomCardGamePlayed().getSeed()){
					if (cardToPlay.getTopCardGamePlayed().getPoints() > cardToPlay.getBottomCardGamePlayed().getPoints()){
						winnerThisTurn = 0;
					}
					else{
						winnerThisTurn = 1;
					}
				}
				else{
					// different seeds: the player who led keeps the trick unless the other one played the seed of the lead card
					int lastPlayerTakenCards = this.gameState.getIntValue("ultimo_gioc_presa_carte_banco");
					
					// Different suits and side 0 took the last trick: side 0 wins unless the
					// bottom card matches the lead card's suit. Example: the lead suit is S, top
					// plays X and bottom plays S, so side 1 wins.
					if (lastPlayerTakenCards == 0){
						if (cardToPlay.getBottomCardGamePlayed().getSeed() != currentLeadCard.getSeed()){
							winnerThisTurn = 0;
						}
						else winnerThisTurn = 1;
					}
					else{
						if (cardToPlay.getTopCardGamePlayed().getSeed() == currentLeadCard.getSeed()){
							winnerThisTurn = 0;
						}
						else winnerThisTurn = 1;
					}					
				}
									
				// Negative point values add nothing, so the trick is worth the sum of its
				// non-negative card points.
				int totalPoints = ((cardToPlay.getTopCardGamePlayed().getPoints() > 0) ? cardToPlay.getTopCardGamePlayed().getPoints() : 0) + ((cardToPlay.getBottomCardGamePlayed().getPoints() > 0) ? cardToPlay.getBottomCardGamePlayed().getPoints() : 0);
					
				// Winner 0 adds to "score_score_android", matching the way calculateScore credits
				// cards owned by side 0.
				if (winnerThisTurn == 0){
					this.gameState.setIntValue("score_score_android", this.gameState.getIntValue("score_score_android") + totalPoints);
				}
				else this.gameState.setIntValue("score_score_user", this.gameState.getIntValue("score_score_user") + totalPoints);

				
				// The winner leads next, and is also the last taker that the different-suit rule
				// reads on the next trick.
				this.gameState.setIntValue("ultimo_gioc_presa_carte_banco", winnerThisTurn);
				this.gameState.setIntValue("giocatore_di_turno", winnerThisTurn);
				// The trick counter starts at -1 when a hand starts, so the first settled trick is
				// numbered 0, and both its cards are stamped with that number.
				this.gameState.setIntValue("progressivo_prese", this.gameState.getIntValue("progressivo_prese") + 1);
				cardToPlay.getTopCardGamePlayed().setOwner((byte) winnerThisTurn);
				cardToPlay.getTopCardGamePlayed().setPlayed(false);
				cardToPlay.getTopCardGamePlayed().setTrick(this.gameState.getIntValue("progressivo_prese").byteValue());
				cardToPlay.getBottomCardGamePlayed().setOwner((byte) winnerThisTurn);
				cardToPlay.getBottomCardGamePlayed().setPlayed(false);
				cardToPlay.getBottomCardGamePlayed().setTrick(this.gameState.getIntValue("progressivo_prese").byteValue());

				// The deck index starts at 6, just past the six cards dealt to the hands, and
				// rises by 2 per trick: the winner draws first.
				int progressiveDeal = this.gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire");
				if (progressiveDeal < 40){
					if (winnerThisTurn == 0){
						// For example, with index 6 and winner 0, top gets cards[6], bottom gets
						// cards[7], and 8 is stored for the next trick.
						cardToPlay.setNextTopCard(this.gameState.getCards()[(progressiveDeal++)]);
						cardToPlay.setNextBottomCard(this.gameState.getCards()[progressiveDeal]);
					}
					else if(winnerThisTurn == 1){
						cardToPlay.setNextBottomCard(this.gameState.getCards()[(progressiveDeal++)]);
						cardToPlay.setNextTopCard(this.gameState.getCards()[progressiveDeal]);
					}

					this.gameState.setIntValue("progressivo_carta_del_mazzo_da_distribuire", ++progressiveDeal);
					// Each replacement takes the deal slot of the card its side just played, so
					// placeCard overwrites that freed slot in the hand.
					if (cardToPlay.getNextBottomCard() != null){
						cardToPlay.getNextBottomCard().setDealOrder(cardToPlay.getBottomCardGamePlayed().getDealOrder());
						cardToPlay.getNextBottomCard().setPosition((byte) 1);
						cardToPlay.getNextBottomCard().setOwner((byte) 1);
						this.playerOpponent.placeCard(cardToPlay.getNextBottomCard());
					}

					if (cardToPlay.getNextTopCard() != null){
						cardToPlay.getNextTopCard().setDealOrder(cardToPlay.getTopCardGamePlayed().getDealOrder());
						cardToPlay.getNextTopCard().setPosition((byte) 0);
						cardToPlay.getNextTopCard().setOwner((byte) 0);
						this.playerUser.placeCard(cardToPlay.getNextTopCard());
					}
				}
				else{
					// Once the index reaches 40 nothing is drawn, and the null replacements tell
					// the code below to take played cards out of the hands.
					cardToPlay.setNextTopCard(null);
					cardToPlay.setNextBottomCard(null);
				}
			}
			else{
				// After a first card, the turn passes to the other side of whoever played it.
				this.gameState.setIntValue("giocatore_di_turno", (int) CardNames.swapSide(cardGame.getPosition()));
			}

			if (this.isMultiplayer()){
				// GoogleGameManager is marked not ready only when a full trick was just won by
				// side 1, checked through the bottom card's new owner; every other multiplayer
				// play marks it ready.
				if (cardToPlay.getBottomCardGamePlayed() != null && cardToPlay.getTopCardGamePlayed() != null && cardToPlay.getBottomCardGamePlayed().getOwner() == 1){
					GoogleGameManager.getInstance().setReady(false, "CARD_TO_PLAY");		
				}
				else GoogleGameManager.getInstance().setReady(true, "CARD_TO_PLAY");
			}
			
			// The record keeps the card's identity and the running card count, which restoreGame
			// and the JSON save methods use to replay the hand in order.
			PlayedCard playedCard = new PlayedCard();
			playedCard.setSymbol(cardGame.getSymbol());
			playedCard.setSeed(cardGame.getSeed());
			playedCard.setProgressive(this.gameState.getIntValue("progressivo_carta").byteValue());
						
			boolean isFound = false;			
			// Cards played from position 1 go to the top list and cards from position 0 to the
			// bottom list; only the bottom list skips a card whose suit and symbol are already
			// recorded.
			if (cardGame.getPosition() == 1){				
				this.gameState.getTopPlayedCards().add(playedCard);
			}				
			else if (cardGame.getPosition() == 0){
				for (int i = 0 ; i < this.gameState.getBottomPlayedCards().size(); i++ ){
					PlayedCard tmp = this.gameState.getBottomPlayedCards().get(i);
					if (tmp != null && tmp.getSeed() == playedCard.getSeed() && tmp.getSymbol() == playedCard.getSymbol()){
						isFound = true;
						break;
					}
				}								
				if (!isFound){
					this.gameState.getBottomPlayedCards().add(playedCard);
				}
			}
			
			// When replacements were dealt, the played card's hand slot already holds a new card,
			// so clearing it by deal order would throw that card away; removal happens only when
			// at least one replacement is missing.
			if (cardToPlay.getNextBottomCard() == null || cardToPlay.getNextTopCard() == null){
				playerGame.removeCard(cardGame);
			}
			// The 40th card ends the hand and triggers the final scoring.
			if (this.gameState.getIntValue("progressivo_carta") == 40){
				this.calculateScore();
			}			
			PlayedCardTracker.getInstance().addCard(cardGame);
			
			DebugLog.logInfo("StateGameManager managerCardGameToPlay dopo GIOCATORE_DI_TURNO: " + CardNames.getSideName(this.gameState.getIntValue("giocatore_di_turno").byteValue()));
			DebugLog.logInfo("StateGameManager managerCardGameToPlay dopo cardToPlay.getTopCardGamePlayed() != null ? " + (cardToPlay.getTopCardGamePlayed() != null));
			DebugLog.logInfo("StateGameManager managerCardGameToPlay dopo cardToPlay.getBottomCardGamePlayed() != null ? : " + (cardToPlay.getBottomCardGamePlayed() != null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Plays a card from the opponent hand (id 1) identified by suit and symbol; an unknown card is
	 * ignored.
	 */
	public void selectCard(byte seed, byte symbol){
		try{
			this.gameState.getCardToPlay().setPlayerTurn(this.gameState.getIntValue("giocatore_di_turno").byteValue());
			CardGame cardGame = this.playerOpponent.findCard(seed, symbol);
			
			DebugLog.logInfo("StateGameManager managerCardSelected cardGame != null ? " + (cardGame != null));

			if (cardGame != null){
				this.playCard(cardGame, this.playerOpponent);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Plays a card from the user hand (id 0). restoreGame also uses it to replay side-0 cards with
	 * isAutoPlay false.
	 */
	public synchronized void selectCardMultiplayer(byte seed, byte symbol, boolean isAutoPlay) {
		try {
			DebugLog.logInfo("StateGameManager managerCardSelectedMultiplayer");
			CardGame cardGame = this.playerUser.findCard(seed, symbol);
			DebugLog.logInfo("StateGameManager managerCardSelectedMultiplayer cardGame != null: " + (cardGame != null));

			DebugLog.logInfo("StateGameManager managerCardSelectedMultiplayer isMultiplayer()? " + isMultiplayer());
			if (cardGame != null) {
				this.gameState.getCardToPlay().setPlayerTurn(this.gameState.getIntValue("giocatore_di_turno").byteValue());
				cardGame.markSelected(isAutoPlay);
				this.playCard(cardGame, this.playerUser);
			} else if (this.isMultiplayer()) {
				GoogleGameManager.getInstance().deleteMe(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Prepares the next turn and decides who acts. It returns false when a restore is running,
	 * when side 1 is to play, or when a ready multiplayer user has to choose. Otherwise
	 * androidPlayer picks a card for the side to play, it is played at once and the method returns
	 * true. Any exception also gives false.
	 */
	public boolean nextCardToPlay(boolean ripristinoPartita, boolean chiamataDalCountdownTimer) {

		try {

			DebugLog.logInfo("StateGameManager nextCardGameToPlay ripristinoPartita: " + ripristinoPartita);					
			DebugLog.logInfo("StateGameManager nextCardGameToPlay chiamataDalCountdownTimer: " + chiamataDalCountdownTimer);		
			DebugLog.logInfo("StateGameManager nextCardGameToPlay GIOCATORE_DI_TURNO: " + CardNames.getSideName(this.gameState.getIntValue("giocatore_di_turno").byteValue()));
					
			// A settled trick still on the table is cleared before the new turn is recorded.
			if (this.gameState.getCardToPlay().getBottomCardGamePlayed() != null && this.gameState.getCardToPlay().getTopCardGamePlayed() != null){				
				this.gameState.getCardToPlay().clear();
			}
			
			this.gameState.getCardToPlay().setPlayerTurn(this.gameState.getIntValue("giocatore_di_turno").byteValue());			
			PlayerHand playerGame = null;
			
			// Any turn value other than 0 is treated as the opponent.
			if (this.gameState.getIntValue("giocatore_di_turno").byteValue() != 0){
				playerGame = this.playerOpponent;
			}
			else playerGame = this.playerUser;					

			// Once 34 cards have been played, multiplayer participants have their ready state
			// toggled.
			if (isMultiplayer()){
				if (this.gameState.getIntValue("progressivo_carta") == 34){
					GoogleGameManager.getInstance().toggleParticipantsReady();
				}				
			}

			DebugLog.logInfo("StateGameManager nextCardGameToPlay playerGame.getPosition(): " + CardNames.getSideName(playerGame.getPlayerId()));					
			DebugLog.logInfo("StateGameManager nextCardGameToPlay playerGame.quantityCard(): " + playerGame.countCards());					
										
			// During a restore the caller replays the saved cards itself, so the method stops
			// here, after the turn is set and before any timer or automatic play.
			if (ripristinoPartita){
				return false;
			}
			
			DebugLog.logInfo("StateGameManager nextCardGameToPlay isMultiplayer: " + isMultiplayer());
			// The per-player timer starts only for a normal call from a ready participant; a call
			// coming from the countdown timer does not restart it.
			if (!chiamataDalCountdownTimer && isMultiplayer() && GoogleGameManager.getInstance().isPlayerReady(this.gameState.getIntValue("giocatore_di_turno").byteValue())){
				((CustomApplication) CustomApplication.getMainActivity().getApplication()).startTempoDiGiocoPerGiocatoreTimer(this.gameState.getIntValue("giocatore_di_turno"));
			}	
			
			// Side 1 plays through selectCard, so the game stays not playable and nothing is
			// chosen here.
			if (playerGame.getPlayerId() == 1){
				this.setPlayable(false);
				return false;									
			}	
				
			CardGame[] cardStrategy = null;
			if (ripristinoPartita){
				if (this.gameState.getBoolValue("inizio_partita_multiplayer")){
					return false;		
				}
			}
			else if (this.isMultiplayer()) {
				// A ready multiplayer user chooses the card by hand, so the game becomes playable
				// and the method returns without playing.
				if (!chiamataDalCountdownTimer) {
					if (GoogleGameManager.getInstance().isPlayerReady(this.gameState.
							getIntValue("giocatore_di_turno").byteValue())) {
						this.setPlayable(true);
						GoogleGameManager.getInstance().setInviteState(false, null);
						return false;
					}
				}
			}
			
			DebugLog.logInfo("StateGameManager nextCardGameToPlay logica android");
			this.setPlayable(false);	
			// After 34 cards the opponent's remaining cards are passed to the card selector;
			// before that it gets null for them.
			this.playCard(this.androidPlayer.chooseCard(playerGame, this.gameState.getCardToPlay().getBottomCardGamePlayed(), ((this.gameState.getIntValue("progressivo_carta") >= 34) ? this.playerOpponent.getCards() : cardStrategy)), playerGame);
			return true;	
		} catch (Exception e) {
			e.printStackTrace();
		}				
		return false;
	}
	
	/**
	 * Starts a new single-player game: it clears the ended, multiplayer and scoring flags and the
	 * hand counter, then deals a first hand with a random dealer.
	 */
	public void resetGame(String seed) {
		try {
			this.gameState.resetGame();
			this.gameState.setBoolValue("score_end_game", false);
			this.gameState.setBoolValue("inizio_partita_multiplayer", false);
			this.gameState.setBoolValue("calc_punteggio_effettuato", false);
			this.gameState.resetHandCounter();

			this.gameState.setBoolValue("partita_multiplayer", false);
			this.gameState.setBoolValue("update_data_statistics_leaderboard_end_game", false);

			this.startNewHand(true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Starts a multiplayer match: it resets the game, clears the win and rematch counters and
	 * marks the game as multiplayer. The dealer comes from the master table position reported by
	 * GoogleGameManager, and the first hand is dealt as a new game.
	 */
	public void startMultiplayerMatch(String seed) {		
		try {
			this.gameState.resetGame();
			this.gameState.setBoolValue("score_end_game", false);
			this.gameState.setBoolValue("inizio_partita_multiplayer", true);
			this.gameState.setBoolValue("calc_punteggio_effettuato", false);
			this.gameState.setIntValue("winner_multiplayer_game_user", 0);
			this.gameState.setIntValue("winner_multiplayer_game_opponent", 0);
			this.gameState.setIntValue("tent_invio_sms_avv_multiplayer", 100);
			this.gameState.setIntValue("num_rivincite_in_multi_fatte_stesso_avversario", 0);
			this.setRematchMultiplayer(false);						
			this.gameState.resetHandCounter();			
			this.gameState.setBoolValue("partita_multiplayer", true);
			this.gameState.setBoolValue("update_data_statistics_leaderboard_end_game", false);			
			this.gameState.setIntValue("giocatore_mazziere", new Integer(CardNames.playerFromMasterPosition((byte)GoogleGameManager.getInstance().getMasterTablePosition())));								
			this.setRematchMultiplayer(false);
			this.startNewHandMultiplayer(true, false);

		} catch (Exception e) {						
			e.printStackTrace();
		}
	}	

	/**
	 * Starts a single-player hand. On a restore it keeps the stored dealer and deals again from
	 * "seed_carte"; a new game picks the dealer at random, and a following hand passes the deal to
	 * the other side. The side that did not deal leads first.
	 */
	public void startNewHand(boolean isNewGame, boolean isRestore) {
		
		try {		
			// Set to false even on a restore, so restoreGame must read the multiplayer flag before
			// calling this method.
			this.gameState.setBoolValue("inizio_partita_multiplayer", false);
			
			// A restored hand keeps the scoring flag, so the counters in calculateScore are not
			// updated a second time for a hand already scored.
			if (!isRestore){
				this.gameState.setBoolValue("calc_punteggio_effettuato", false);
			}

			PlayedCardTracker.getInstance().clearPiles();
			this.gameState.getCardToPlay().clear();
			this.gameState.setIntValue("progressivo_prese", -1);
			this.gameState.setIntValue("progressivo_carta", 0);
			// Six cards are already in the hands after the deal, so the first replacement draw
			// reads array index 6.
			this.gameState.setIntValue("progressivo_carta_del_mazzo_da_distribuire", 6);
			this.gameState.setIntValue("score_score_user", 0);
			this.gameState.setIntValue("score_score_android", 0);			
			
			int dealerOrdinal = 0;
			if (isRestore){
				dealerOrdinal = this.gameState.getIntValue("giocatore_mazziere");
			}
			else if (isNewGame){
				// Random.nextInt(2) gives 0 or 1, so either side may deal the first hand of a new
				// game.
				dealerOrdinal = new Random().nextInt(2);
			}
			else dealerOrdinal = CardNames.swapSide(this.gameState.getIntValue("giocatore_mazziere").byteValue());			
						
			this.gameState.setIntValue("giocatore_mazziere", dealerOrdinal);
			
			byte smazzatoOrdinal = CardNames.swapSide((byte) dealerOrdinal);
			this.gameState.setIntValue("giocatore_di_turno", (int) smazzatoOrdinal);
			// The leader also counts as the last taker, which the different-suit rule in playCard
			// needs before any trick is won.
			this.gameState.setIntValue("ultimo_gioc_presa_carte_banco", (int) smazzatoOrdinal);			
			this.gameState.getTopPlayedCards().clear();
			this.gameState.getBottomPlayedCards().clear();
			this.playerUser.clearCards();
			this.playerOpponent.clearCards();			
			// A stored seed that does not parse as a long throws inside the try; the catch prints
			// it and the hands stay empty.
			if (isRestore){
				this.dealFromSeed(new Long(this.gameState.getStringValue("seed_carte")));
			}
			else{
				this.dealRandom();
			}
			this.distributeCards();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Multiplayer version of startNewHand. A rematch keeps the dealer through a game reset, a new
	 * game takes the dealer from the master position, and any other call keeps the dealer that
	 * calculateScore already rotated. The seed key depends on the multiplayer field and on whether
	 * this is a restore.
	 */
	public void startNewHandMultiplayer(boolean isNewGame, boolean isRestore) {
		
		try {			
			DebugLog.logInfo("StateGameManager nuovaSmazzataMultiplayer");
					
			if (!isRestore){
				// A rematch wipes the finished game with resetGame but saves the dealer first,
				// because resetGame does not touch it and it must survive into the next hand.
				if (!isNewGame && isRematchMultiplayer()){

					int giocatoreMazziere = this.gameState.getIntValue("giocatore_mazziere");

					this.gameState.resetGame();
					this.gameState.setIntValue("giocatore_mazziere", giocatoreMazziere);

					this.gameState.setIntValue("num_rivincite_in_multi_fatte_stesso_avversario", this.gameState.getIntValue("num_rivincite_in_multi_fatte_stesso_avversario") + 1);
					this.setRematchMultiplayer(false);
					this.gameState.setBoolValue("update_data_statistics_leaderboard_end_game", false);
					this.gameState.setBoolValue("score_end_game", false);
				}
			}
			
			this.gameState.setBoolValue("inizio_partita_multiplayer", true);
			
			if (!isRestore){
				this.gameState.setBoolValue("calc_punteggio_effettuato", false);
			}

			PlayedCardTracker.getInstance().clearPiles();
			this.gameState.getCardToPlay().clear();
			this.gameState.setIntValue("progressivo_prese", -1);
			this.gameState.setIntValue("progressivo_carta", 0);
			this.gameState.setIntValue("progressivo_carta_del_mazzo_da_distribuire", 6);
			this.gameState.setIntValue("score_score_user", 0);
			this.gameState.setIntValue("score_score_android", 0);			
			
			// Only a new game reads the dealer from GoogleGameManager.
			if (isNewGame){				
				this.gameState.setIntValue("giocatore_mazziere", new Integer(CardNames.playerFromMasterPosition((byte)GoogleGameManager.getInstance().getMasterTablePosition())));				
			}			
			
			byte smazzatoOrdinal = CardNames.swapSide((byte) this.gameState.getIntValue("giocatore_mazziere").intValue());
			this.gameState.setIntValue("giocatore_di_turno", (int) smazzatoOrdinal);
			this.gameState.setIntValue("ultimo_gioc_presa_carte_banco", (int) smazzatoOrdinal);			
			this.gameState.getTopPlayedCards().clear();
			this.gameState.getBottomPlayedCards().clear();
			this.playerUser.clearCards();
			this.playerOpponent.clearCards();			
			String seed = null;
			// While the multiplayer field is true, the deal always uses the shared
			// "seed_carte_multiplayer", set by setSeedMultiplayer or by an earlier deal, so both
			// devices get the same cards.
			if (isMultiplayer()){
				seed = this.gameState.getStringValue("seed_carte_multiplayer");
				this.dealFromSeed(new Long(seed));
			}
			else{
				if (!isRestore){
					this.dealRandom();
				}
				else{
					// With the multiplayer field false, as after restoreGameState, a restore deals
					// again from the backup seed that dealFromSeed saved when the hand began.
					seed = this.gameState.getStringValue("seed_carte_multiplayer_ripristino");
					this.dealFromSeed(new Long(seed));
				}
			}			
			this.distributeCards();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public void resetMasterPosition() {
		try {
			this.gameState.setIntValue("posizione_master", 0);
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager resetPosizioneMaster");
			e.printStackTrace();
		}
	}		
	
	/**
	 * Returns true and clears both daily single-player win counters when the stored day, month and
	 * year are all zero or differ from today's date; the stored date is then set to today.
	 */
	public boolean resetTodaySinglePlayerData(){
		try{		
			int dateData = this.gameState.getIntValue("singleplayer_today_day_of_month_reference");
			int monthData = this.gameState.getIntValue("singleplayer_today_month_reference");
			int yearData = this.gameState.getIntValue("singleplayer_today_year_reference");
					
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer dateData: " + dateData);
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer monthData: " + monthData);
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer yearData: " + yearData);
						
			Calendar todayDate = Calendar.getInstance();
						
			Calendar referenceDate = Calendar.getInstance();
			// The stored month comes from Calendar.MONTH and is therefore zero-based, matching
			// what set expects; the time of day is left at the current time and is not compared.
			referenceDate.set(yearData, monthData, dateData);
			
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer todayDate: " + todayDate.get(Calendar.DAY_OF_MONTH));
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer todayMonth: " + todayDate.get(Calendar.MONTH));
			DebugLog.logInfo("StateGameManager resetTodayDataSinglePlayer todayYear: " + todayDate.get(Calendar.YEAR));	
			
			// All three parts all zero means no date has been stored yet, and it is treated as a
			// new day.
			if ((dateData == 0 && monthData == 0 && yearData == 0) || (todayDate.get(Calendar.DAY_OF_MONTH) != referenceDate.get(Calendar.DAY_OF_MONTH)) || 
					(todayDate.get(Calendar.MONTH) != referenceDate.get(Calendar.MONTH)) || (todayDate.get(Calendar.YEAR) != referenceDate.get(Calendar.YEAR))){
				this.gameState.setIntValue("winner_singleplayer_game_opponent", 0);
				this.gameState.setIntValue("winner_singleplayer_game_user", 0);
				this.gameState.setIntValue("singleplayer_today_day_of_month_reference", todayDate.get(Calendar.DAY_OF_MONTH));
				this.gameState.setIntValue("singleplayer_today_month_reference", todayDate.get(Calendar.MONTH));
				this.gameState.setIntValue("singleplayer_today_year_reference", todayDate.get(Calendar.YEAR));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds the current hand from the saved state. It copies the recorded plays, deals again
	 * from the saved seed and replays each card through nextCardToPlay and the select methods,
	 * choosing by whose turn it is. A multiplayer hand then gets its GoogleGameManager flags back
	 * and finishes a trick left on the table. Any exception resets the game.
	 */
	public void restoreGame() {
		
		try {
			DebugLog.logInfo("StateGameManager ripristinoPartita stateGame.isPartitaFinita(): " + this.gameState.isGameEnded());			
			int progressiveCard = this.gameState.getIntValue("progressivo_carta");
			DebugLog.logInfo("StateGameManager ripristinoPartita progressivoCarte: " + progressiveCard);
			// Nothing is restored only when the game is ended and the card count is negative; a
			// normal ended game still continues below.
			if ((this.gameState.isGameEnded()) && progressiveCard < 0){	
								
				return;
			}
			
			// Copies are made by going through the JSON form because startNewHand and
			// startNewHandMultiplayer clear the lists being read here. Cards played from position
			// 1 are replayed from the first copy through selectCard.
			List<PlayedCard> cardGameBottomPlayerList = new ArrayList<PlayedCard>(); 
			for (byte i = 0 ; i < this.gameState.getTopPlayedCards().size(); i++ ){				
				PlayedCard tmpCardGame = PlayedCard.fromJson(this.gameState.getTopPlayedCards().get(i).toString());
				cardGameBottomPlayerList.add(tmpCardGame);
			}
			
			List<PlayedCard> cardGameTopPlayerList = new ArrayList<PlayedCard>(); 
			for (byte i = 0 ; i < this.gameState.getBottomPlayedCards().size(); i++ ){				
				PlayedCard tmpCardGame = PlayedCard.fromJson(this.gameState.getBottomPlayedCards().get(i).toString());
				cardGameTopPlayerList.add(tmpCardGame);
			}
			
			// The remote flags are read before the new deal and put back after the replay, because
			// replaying through playCard changes GoogleGameManager's ready state.
			boolean lastRemoteFlagInvite = true;
			boolean lastRemoteFlagInMatch = true;
			if (this.gameState.getBoolValue("inizio_partita_multiplayer")){
				lastRemoteFlagInvite = GoogleGameManager.getInstance().isReady();			
				lastRemoteFlagInMatch = GoogleGameManager.getInstance().isConnected();					
				this.startNewHandMultiplayer(false, true);
			}				
			else{
				this.startNewHand(false, true);
			}

			// In a multiplayer hand, a card received from the opponent but not yet saved is appended
			// as one more card to replay.
			if (this.gameState.getBoolValue("inizio_partita_multiplayer") && GoogleGameManager.getInstance().getLastCardSeed() != null && GoogleGameManager.getInstance().getLastCardSymbol() != null){
				// The appended card goes to the side-0 list and raises the replay count by one, so
				// the loop below plays it too.
				boolean isFoundCardGame = false;
				for (byte i = 0 ; !isFoundCardGame && i < cardGameTopPlayerList.size(); i++ ){
					PlayedCard tmp = cardGameTopPlayerList.get(i);					
					if (tmp != null && tmp.getSymbol() == GoogleGameManager.getInstance().getLastCardSymbol().byteValue() && tmp.getSeed() == GoogleGameManager.getInstance().getLastCardSeed().byteValue()){
						isFoundCardGame = true;
					}
				}
				if (!isFoundCardGame){
					progressiveCard = progressiveCard + 1;
					PlayedCard cardGame = new PlayedCard();
					cardGame.setSymbol(GoogleGameManager.getInstance().getLastCardSymbol());
					cardGame.setSeed(GoogleGameManager.getInstance().getLastCardSeed());				
					cardGame.setProgressive((byte)progressiveCard);
					cardGameTopPlayerList.add(cardGame);		
				}
			}
			
			DebugLog.logInfo("StateGameManager ripristinoPartita progressivoCarte: " + progressiveCard);			
			DebugLog.logInfo("StateGameManager ripristinoPartita cardGameTopPlayerList.size(): " + cardGameTopPlayerList.size());	
			DebugLog.logInfo("StateGameManager ripristinoPartita cardGameBottomPlayerList.size(): " + cardGameBottomPlayerList.size());	
			
			boolean mustResetGame = false;
			// replay the saved cards one by one
			for (int i = 0 ; i < progressiveCard; i++ ) {				
				// With the restore flag set, nextCardToPlay returns false once it has set the
				// turn, so the branch below picks the side whose turn it now is.
				boolean riprodotto = this.nextCardToPlay(true, false);
				if (!riprodotto){
					DebugLog.logInfo("StateGameManager ripristinoPartita GIOCATORE_DI_TURNO: " + this.gameState.getIntValue("giocatore_di_turno"));
					if (this.gameState.getIntValue("giocatore_di_turno") == 0){
						// Each side plays one card per trick, so card i in the hand is that side's
						// (i/2)-th play: passes 0 and 1 read entry 0 and passes 2 and 3 read entry
						// 1.
						if (cardGameTopPlayerList.size() > i/2){
							PlayedCard cardGame = cardGameTopPlayerList.get(i/2);
							DebugLog.logInfo("StateGameManager ripristinoPartita cardGameTopPlayer seed: " + CardNames.getSuitName(cardGame.getSeed()) +" symbol: " + cardGame.getSymbol());					
							this.selectCardMultiplayer(cardGame.getSeed(), cardGame.getSymbol(), false);
						}
						else{
							mustResetGame = true;
							break;
						}
					}
					else if(this.gameState.getIntValue("giocatore_di_turno") == 1){							
						if (cardGameBottomPlayerList.size() > i/2){
							PlayedCard cardGame = cardGameBottomPlayerList.get(i/2);
							DebugLog.logInfo("StateGameManager ripristinoPartita cardGameBottomPlayer seed: " + CardNames.getSuitName(cardGame.getSeed()) +" symbol: " + cardGame.getSymbol());	
							this.selectCard(cardGame.getSeed(), cardGame.getSymbol());
						}
						else{
							mustResetGame = true;
							break;
						}
					}
					else{
						mustResetGame = true;
						break;
					}
				}									
			}

			// A list too short for the replay or a turn value other than 0 or 1 means the saved
			// data cannot be replayed, so the game is reset instead of left half restored.
			if (mustResetGame){
				DebugLog.logInfo("StateGameManager ripristinoPartita resetGame");
				this.gameState.resetGame();
				return;
			}
			
			DebugLog.logInfo("StateGameManager ripristinoPartita GIOCATORE_DI_TURNO: " + this.gameState.getIntValue("giocatore_di_turno"));
			DebugLog.logInfo("StateGameManager ripristinoPartita dopo il for isPartitaFinita()? " + this.gameState.isGameEnded());
			DebugLog.logInfo("StateGameManager ripristinoPartita dopo il for isPlayCardOpponentIsReady()? " + GoogleGameManager.getInstance().isReady());
			DebugLog.logInfo("StateGameManager ripristinoPartita GIOCATORE_DI_TURNO: " + this.gameState.getIntValue("giocatore_di_turno"));
					
			if (this.gameState.getBoolValue("inizio_partita_multiplayer") && !this.gameState.isGameEnded()){				
				GoogleGameManager.getInstance().setReady(lastRemoteFlagInvite, "RIPRISTINO PARTITA");		
				
				GoogleGameManager.getInstance().setConnected(lastRemoteFlagInMatch);
				
				DebugLog.logInfo("StateGameManager ripristinoPartita dopo ultimoMessaggioCartaGiocataAvversarioRicevuto");
				CardToPlay cardToPlay = getInstance().getStateGame().getCardToPlay();		
				DebugLog.logInfo("StateGameManager ripristinoPartita dopo cardToPlay 1");
				if (cardToPlay != null && this.isMultiplayer()){					
					DebugLog.logInfo("StateGameManager ripristinoPartita dopo cardToPlay 2");
					// Both slots filled means the last replayed card closed a trick whose winner
					// may still need to receive cards or act.
					if (cardToPlay.getTopCardGamePlayed() != null && cardToPlay.getBottomCardGamePlayed() != null){						
						// When side 0 won that trick, the main activity's distributeCards is
						// called to show the dealt cards.
						if (cardToPlay.getTopCardGamePlayed().getOwner() == 0){
							if (CustomApplication.getMainActivity() != null){								
								CustomApplication.getMainActivity().distributeCards();
							}
						}
						else if (cardToPlay.getTopCardGamePlayed().getOwner() == 1){							
							if (GoogleGameManager.getInstance().isReady()){	
								// When side 1 won and GoogleGameManager is ready, the activity
								// plays on only if getCardsToDeal reports cards still to deal.
								int cardsToDealAfterHand = this.gameState.getCardsToDeal();
								if (cardsToDealAfterHand != 0 && CustomApplication.getMainActivity() != null){															
									CustomApplication.getMainActivity().playCard(true);
								}								
							}	
							else{								
								// put the two dealt cards back on the deck
								cardToPlay.getNextBottomCard().setOwner((byte) 3);
								cardToPlay.getNextBottomCard().setPosition((byte) 3);
								cardToPlay.getNextBottomCard().setDealOrder((byte)4);
								cardToPlay.getNextTopCard().setOwner((byte) 3);
								cardToPlay.getNextTopCard().setPosition((byte) 3);
								cardToPlay.getNextTopCard().setDealOrder((byte)4);
								// The two replacement cards go back to the deck (owner and
								// position 3, deal order 4) and the deck index moves back by 2,
								// undoing the draw playCard made during the replay.
								this.gameState.setIntValue("progressivo_carta_del_mazzo_da_distribuire", this.gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire") - 2);
							}
						}
					}
				}				
			}			
			
			DebugLog.logInfo("StateGameManager ripristinoPartita fine stateGame isNull? " + this.gameState.isEmptyGame());					
		} catch (Exception e) {
			Log.d("Elnetia", "Exception StateGameManager ripristinoPartita message: " + e.getStackTrace());
			this.gameState.resetGame();
			e.printStackTrace();			
		}
	}
	
	/**
	 * Loads saved state from five JSON strings, each null treated as empty, then restores the hand
	 * with the multiplayer field off. The restore runs even when loading fails partway, using
	 * whatever values were loaded.
	 */
	public void restoreGameState(String topCardGameTaken, String bottomCardGameTaken, String stringStringValues, String stringBoolValues, String stringIntValues){		
	
		if (this.gameState == null)
			return;
		
		try	{		
			if (bottomCardGameTaken == null)
				bottomCardGameTaken = "";
			
			if (topCardGameTaken == null)
				topCardGameTaken = "";

			if (stringStringValues == null)
				stringStringValues = "";

			if (stringBoolValues == null)
				stringBoolValues = "";
								
			if (stringIntValues == null)
				stringIntValues = "";
			
			// Card lists are loaded before the value maps; each loader skips empty input and
			// leaves the current contents unchanged.
			this.gameState.loadBottomCards(bottomCardGameTaken);
			this.gameState.loadTopCards(topCardGameTaken);
			this.gameState.loadStringValues(stringStringValues);			
			this.gameState.loadBoolValues(stringBoolValues);			
			this.gameState.loadIntValues(stringIntValues);			
		} catch (Exception e) {
			Log.d("Elnetia", "Errore StateGameManager ripristinoStatoDiGioco: " + e.getMessage());
			e.printStackTrace();
		}
		// Turning the field off makes startNewHandMultiplayer use the backup seed during the
		// restore.
		this.setMultiplayer(false);		
		this.restoreGame();
	}
		
	public void setPlayable(boolean playable){
		this.playable = playable;
	}
		
	/**
	 * Turning multiplayer on also resets the game and sets the multiplayer-start flag; turning it
	 * off changes only the field.
	 */
	public void setMultiplayer(boolean multi){
		try{
			this.multiplayer = multi;
			if (multi){				
				this.gameState.resetGame();
				this.gameState.setBoolValue("inizio_partita_multiplayer", true);
			}
		} catch (Exception e) {
			Log.e("Elnetia", "Exception StateGameManager setMultiplayer");
			e.printStackTrace();
		}
	}

	/**
	 * One of the 40 fixed cards. Suit, symbol, points and index never change after construction;
	 * the other fields record where the card is during a hand.
	 */
	public static class CardGame {
		/**
		 * The side slot (0 or 1) of the hand the card was dealt to, or 3 for the deck; playCard
		 * uses it to choose the table slot and the played-card list.
		 */
		private byte position;
		/**
		 * Changes as the card moves: 0 or 1 in a hand or after a trick is won, 2 while on the
		 * table, 3 in the deck.
		 */
		private byte owner;
		private boolean first;
		private boolean played;
		private byte trick;
		private byte trickPosition;
		private byte index;
		private byte seed;
		private byte symbol;
		private byte points;
		private byte taken;
		/**
		 * The hand slot from 0 to 2, or 4 for a deck card; PlayerHand uses it directly as an array
		 * index.
		 */
		private byte dealOrder;

		/**
		 * index is assigned twice; the final value is the array index passed in by GameState.
		 */
		public CardGame(byte seed, byte symbol, byte points, byte index){
			this.played = false;
			this.trick = 0;
			this.trickPosition = 0;
			this.index = 0;
			this.seed = seed;
			this.symbol = symbol;
			this.points = points;
			this.taken = 0;
			this.dealOrder = 0;
			this.index = index;			
		}

		public byte getDealOrder() {
			return dealOrder;
		}

		public byte getOwner() {
			return owner;
		}
		
		public byte getPosition() {
			return position;
		}
		
		public byte getTrickPosition() {
			return trickPosition;
		}
		
		public byte getIndex() {
			return index;
		}
		
		public byte getTrick() {
			return trick;
		}
		
		public byte getSeed() {
			return seed;
		}
		
		public byte getSymbol() {
			return symbol;
		}
		
		public byte getTaken() {
			return taken;
		}
		
		public byte getPoints() {
			return points;
		}
		
		public boolean isFirst() {
			return first;
		}
		
		public boolean isPlayed() {
			return played;
		}

		protected void setFirst(boolean first){
			this.first = first;
		}
		
		protected void setPlayed(boolean played){
			this.played = played;
		}

		protected void markSelected(boolean selected){			
		
		}
		
		public void setDealOrder(byte dealOrder){
			this.dealOrder = dealOrder;
		}
		
		protected void setOwner(byte owner){
			this.owner = owner;
		}
		
		protected void setPosition(byte position){
			this.position = position;
		}
		
		protected void setTrickPosition(byte trickPosition) {
			this.trickPosition = trickPosition;
		}
		
		protected void setTrick(byte trick){
			this.trick = trick;
		}
	}
	
	/**
	 * Singleton store for the whole game: three key-value maps read and written under fixed string
	 * keys, the two played-card lists, the 40 cards and the shared CardToPlay. Reading a missing
	 * key returns a default instead of failing, so new keys work with older saved data.
	 */
	public static class GameState {
		private static GameState instance;
		private PlayedCardComparator playedCardComparator;
		private final Map<String, Integer> intValues;
		private final Map<String, Boolean> boolValues;
		private final Map<String, String> stringValues;
		private List<PlayedCard> topPlayedCards;
		private List<PlayedCard> bottomPlayedCards;
		/**
		 * Built once and never replaced; dealFromSeed only reorders it and changes card fields,
		 * and playCard reads it by index.
		 */
		private final CardGame[] cards;
		private final CardToPlay cardToPlay;
		private CardGame currentLead;

		/**
		 * Builds the 40 cards by suit and symbol, sets the dealer to 0 and empties both
		 * multiplayer seeds, then calls resetGame so a new store starts marked as ended.
		 */
		private GameState(){
			this.playedCardComparator = new PlayedCardComparator();
			this.intValues = new HashMap<String, Integer>();
			this.boolValues = new HashMap<String, Boolean>();
			this.stringValues = new HashMap<String, String>();		
			this.topPlayedCards = new ArrayList<PlayedCard>(20);
			this.bottomPlayedCards = new ArrayList<PlayedCard>(20);
			this.cards = new CardGame[40];
			this.cardToPlay = CardToPlay.getInstance();			
			this.currentLead = null;
			try {
				byte codiceNumerico = 0;				
				byte semeCarta = 0;
				// Each of the four suits is given its own fixed suit code that all cards of that
				// suit carry as their seed.
				for (byte seme = 1; seme <= 4 ; seme++){
					switch(seme){
						case 1:
							semeCarta = 100;
							break;
						case 2:
							semeCarta = 98;
							break;
						case 3:
							semeCarta = 99;
							break;
						case 4:
							semeCarta = 115;
							break;
						default:
							break;
					}									
					for (codiceNumerico = 1; codiceNumerico <= 10; codiceNumerico++) {
						// Cards are stored by suit then symbol: suit 3, symbol 7 gives (3 - 1) *
						// 10 + 7 - 1 = 26.
						int index = ((seme - 1) * 10) + codiceNumerico - 1;
						this.cards[index] = new CardGame(semeCarta, codiceNumerico, 
								CardStrength.getCardStrength(codiceNumerico), (byte) index);
					}
				}
				this.setIntValue("giocatore_mazziere", new Integer(0));										
				this.setStringValue("seed_carte_multiplayer", "");
				this.setStringValue("seed_carte_multiplayer_ripristino", "");
				this.resetGame();					
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		public static synchronized GameState getInstance(){
			if (instance == null){
				instance = new GameState();
			}
			return instance;						
		}
				
		protected void setIntValue(String key, Integer value) {
			this.intValues.put(key, value);
		}
		
		protected void setStringValue(String key, String value) {
			this.stringValues.put(key, value);
		}		
		
		protected void setCurrentLead(CardGame value) {
			this.currentLead = value;
		}		
		
		/**
		 * Writes every stored boolean as one JSON object; a JSONException gives an empty string,
		 * which loadBoolValues skips.
		 */
		public String boolValuesToJson(){
			try {
				JSONObject jsonObject = new JSONObject();
				Set<String> set = this.boolValues.keySet();
				String key = null;
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					jsonObject.put(key, this.boolValues.get(key));
				}
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		/**
		 * Keys are the play's running card count, and each value is that card's JSON written as a
		 * string; two records with the same count share a key, so only one is kept.
		 */
		public String topCardsToJson(){
			try {
				JSONObject jsonObject = new JSONObject();				
				for (byte i = 0; i < this.topPlayedCards.size(); i++) {
					PlayedCard cardPlayed = this.topPlayedCards.get(i);
					jsonObject.put(String.valueOf(cardPlayed.getProgressive()), cardPlayed.toString());
				}				
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		

		public String bottomCardsToJson(){
			try {
				JSONObject jsonObject = new JSONObject();				
				for (byte i = 0; i < this.bottomPlayedCards.size(); i++) {
					PlayedCard cardPlayed = this.bottomPlayedCards.get(i);
					jsonObject.put(String.valueOf(cardPlayed.getProgressive()), cardPlayed.toString());
				}				
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		public String intValuesToJson(){
			try {
				JSONObject jsonObject = new JSONObject();
				Set<String> set = this.intValues.keySet();
				String key = null;
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					jsonObject.put(key, this.intValues.get(key));
				}
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		public String stringValuesToJson(){
			try {
				JSONObject jsonObject = new JSONObject();
				Set<String> set = this.stringValues.keySet();
				String key = null;
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					jsonObject.put(key, this.stringValues.get(key).toString());
				}
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * A missing counter reads as 0, so the first call stores 1.
		 */
		public void incrementHandCounter(){			
			try{
				this.setIntValue("contatore_smazzate_multiplayer", 
						this.getIntValue("contatore_smazzate_multiplayer") + 1);
			}catch (Exception e) {
				Log.e("Elnetia", "Exception StateGameManager StateGame updateContatoreSmazzata");
				e.printStackTrace();
			}				
		}	
		
		public void updateDataStatisticsLeaderboard(){			
			try{
				this.setBoolValue("update_data_statistics_leaderboard_end_game", true);
			}catch (Exception e) {
				Log.e("Elnetia", "Exception StateGameManager StateGame updateDataStatisticsLeaderboardEndGame");
				e.printStackTrace();
			}				
		}
		
		public void updatePointsEarnedLevel(String value){
			try{
				this.setStringValue("storico_livello_punti_guadagnati", value);
			}catch (Exception e) {
				Log.e("Elnetia", "Exception StateGameManager StateGame updateLivelloPuntiGuadagnati");
			}
		}
		
		public void markMultiplayerNotStarted(){
			this.setBoolValue("inizio_partita_multiplayer", false);
		}
		
		public void disableMultiplayer(){
			StateGameManager.getInstance().setMultiplayer(false);
		}
		
		/**
		 * A missing key reads as false, so flags never set behave as off.
		 */
		public Boolean getBoolValue(String key) {
			return this.boolValues.containsKey(key) ? this.boolValues
					.get(key) : Boolean.FALSE;
		}
		
		public CardGame[] getCards(){
			return this.cards;
		}
		
		public CardGame getCurrentLead(){
			return this.currentLead;
		}
		
		// seme di elnetia (la carta scoperta)
		public byte getElnetiaSuit(){
			// Needs a deal first: before dealFromSeed has set the lead card it is null and this
			// call throws.
			return this.currentLead.getSeed();
		}
		
		/**
		 * Ends the running animations by setting the system animator scale to 0; the next
		 * AnimationConfig getter forces it back to 1.0.
		 */
		public void stopAnimations(){
			try {
				// The method is static, so invoke gets a null receiver; any failure, including a
				// missing method, is caught as a Throwable and printed.
				ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		protected List<PlayedCard> getTopPlayedCards(){
			return this.topPlayedCards;
		}
		
		protected List<PlayedCard> getBottomPlayedCards(){
			return this.bottomPlayedCards;
		}
		
		public CardToPlay getCardToPlay(){
			return this.cardToPlay;
		}
		
		/**
		 * Returns 6 when no deal has taken place yet (deck index 0); otherwise 2 after an even
		 * number of played cards up to 34, and 0 after an odd number or after more than 34.
		 */
		public int getCardsToDeal(){
			int progressiveCard = 0;
			progressiveCard = getIntValue("progressivo_carta_del_mazzo_da_distribuire");
			int cardsToDealAfterHand  = 0;
			if (progressiveCard == 0){
				cardsToDealAfterHand = 6;
			}
			else if (progressiveCard <= 40){
				// Example: with the deck index at 8, a card count of 4 gives 2, 5 gives 0 and 36
				// gives 0.
				if (getIntValue("progressivo_carta") <= 34){
					if (getIntValue("progressivo_carta") % 2 == 0){
						cardsToDealAfterHand = 2;						
					}
				}				
			}
			return cardsToDealAfterHand;
		}

		public Integer getIntValue(String key) {
			return this.intValues.containsKey(key) ? this.intValues
					.get(key) : Integer.valueOf(0);
		}
		
		public String getStringValue(String key) {
			return this.stringValues.containsKey(key) ? this.stringValues
					.get(key) : "";
		}
	
		/**
		 * Counts the tricks started so far, rounding up: 5 cards played gives 2 full tricks plus
		 * one started, so 3.
		 */
		public int getTrickCount() {
			final int progressivePlayedCardsGame = getIntValue("progressivo_carta");
			int roundCardsGame = progressivePlayedCardsGame / 2;
			if (progressivePlayedCardsGame % 2 != 0) {
				++roundCardsGame;
			}
			return roundCardsGame;			
		}
				
		/**
		 * True only for an ended game with both scores at zero, which is the state resetGame
		 * leaves.
		 */
		public boolean isEmptyGame() {
			return (getBoolValue("score_end_game") &&
					getIntValue("score_score_user") == 0 && getIntValue("score_score_android") == 0);
		}

		public boolean isGameEnded() {
			return getBoolValue("score_end_game");
		}
		
		public boolean isNoCardPlayed(){
			return (getIntValue("progressivo_carta") == 0);
		}

		/**
		 * An ended game reports no cards in play; otherwise any card still marked played, as
		 * dealFromSeed marks every card, gives false.
		 */
		public boolean noCardsInPlay(){
			if (isGameEnded())
				return true;
			
			for (byte i = 0; i < this.cards.length; i++) {
				if (this.cards[i].played)
					return false;
			}			
			return true;
		}		

		/**
		 * Merges into the map instead of replacing it, so keys missing from the JSON keep their
		 * current values. A value that is not a boolean throws a ClassCastException, which these
		 * catches do not handle.
		 */
		protected void loadBoolValues(String json){
			if (json != null && !json.trim().equals("")){
				try {
					JSONObject jsonObject= new JSONObject(json);	   
					Iterator<?> keys = jsonObject.keys();
					while(keys.hasNext()){					    
					    String key = (String)keys.next();				   
					    this.boolValues.put(key, (Boolean)jsonObject.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 catch (NumberFormatException e) {
					e.printStackTrace();
				} 
			}
		
		}		
		
		/**
		 * The list is emptied only for non-blank input; each value is a string holding one card's
		 * JSON, parsed by PlayedCard.fromJson, which can add null for a bad entry.
		 */
		protected void loadTopCards(String json){
			if (json != null && !json.trim().equals("")){
				this.topPlayedCards.clear();
				try {
					JSONObject jsonObject= new JSONObject(json);	   
					Iterator<?> keys = jsonObject.keys();
					while(keys.hasNext()){					    
					    String key = (String)keys.next();
						topPlayedCards.add(PlayedCard.fromJson((String)jsonObject.get(key)));
					}
					// JSON key order is not kept, so the list is re-sorted with the progressive
					// comparator after loading.
					Collections.sort(topPlayedCards, playedCardComparator);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 catch (NumberFormatException e) {
					e.printStackTrace();
				} 
			}		
		}
		
		protected void loadBottomCards(String json){
			if (json != null && !json.trim().equals("")){
				this.bottomPlayedCards.clear();
				try {
					JSONObject jsonObject= new JSONObject(json);	   
					Iterator<?> keys = jsonObject.keys();
					while(keys.hasNext()){					    
					    String key = (String)keys.next();
					    this.bottomPlayedCards.add(PlayedCard.fromJson((String)jsonObject.get(key)));
					}
					Collections.sort(this.bottomPlayedCards, this.playedCardComparator);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 catch (NumberFormatException e) {
					e.printStackTrace();
				} 
			}		
					
		}
		
		/**
		 * Same merge rule as the boolean loader: each value is cast to Integer, so a JSON number
		 * that the parser reads as another numeric type throws a ClassCastException, which is not
		 * caught here.
		 */
		protected void loadIntValues(String json){
			if (json != null && !json.trim().equals("")){
				try {
					JSONObject jsonObject= new JSONObject(json);	   
					Iterator<?> keys = jsonObject.keys();
					while(keys.hasNext()){					    
					    String key = (String)keys.next();
					    this.intValues.put(key, (Integer)jsonObject.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 catch (NumberFormatException e) {
					e.printStackTrace();
				} 
			}
		
		}
		
		protected void loadStringValues(String json){
			if (json != null && !json.trim().equals("")){
				try {
					JSONObject jsonObject= new JSONObject(json);	   
					Iterator<?> keys = jsonObject.keys();
					while(keys.hasNext()){					    
					    String key = (String)keys.next();
						this.stringValues.put(key, (String)jsonObject.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 catch (NumberFormatException e) {
					e.printStackTrace();
				} 
			}
				
		}
		
		/**
		 * Removing the keys makes every statistic read back as 0 through getIntValue.
		 */
		public void clearStatistics(){
			try {
				this.intValues.remove("stat_today_day_of_month_reference");
				this.intValues.remove("stat_today_month_reference");
				this.intValues.remove("stat_today_year_reference");

				this.intValues.remove("stat_today_match");
				this.intValues.remove("stat_today_match_winner");
				this.intValues.remove("stat_today_match_lose");
				this.intValues.remove("stat_today_match_pareggio");

				this.intValues.remove("stat_today_match_win_percent");
				this.intValues.remove("stat_today_match_lose_percent");
				this.intValues.remove("stat_today_match_pareggio_percent");

				this.intValues.remove("stat_today_serie_corrente");
				this.intValues.remove("stat_today_max_serie_positiva");
				this.intValues.remove("stat_today_max_serie_negativa");

				this.intValues.remove("stat_general_match");
				this.intValues.remove("stat_general_match_winner");
				this.intValues.remove("stat_general_match_lose");
				this.intValues.remove("stat_general_match_pareggio");

				this.intValues.remove("stat_general_match_win_percent");
				this.intValues.remove("stat_general_match_lose_percent");
				this.intValues.remove("stat_general_match_pareggio_percent");

				this.intValues.remove("stat_general_serie_corrente");
				this.intValues.remove("stat_general_max_serie_positiva");
				this.intValues.remove("stat_general_max_serie_negativa");
															
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}
		
		/**
		 * Returns the state to "no hand in progress": marked ended, scores and counters at zero,
		 * no single-player seed and the multiplayer-start flag off. The dealer, the multiplayer
		 * seeds and the win counters are kept.
		 */
		public void resetGame() {
			try {
				this.setBoolValue("score_end_game", true);
				this.getCardToPlay().clear();
				this.setIntValue("score_score_user", 0);
				this.setIntValue("score_score_android", 0);
				this.setIntValue("progressivo_carta", 0);
				this.setIntValue("progressivo_carta_del_mazzo_da_distribuire", 0);
				this.setIntValue("progressivo_prese", 0);
				this.setStringValue("seed_carte", "");
				this.setBoolValue("inizio_partita_multiplayer", false);
				this.topPlayedCards.clear();
				this.bottomPlayedCards.clear();	
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		public void resetHandCounter(){
			this.setIntValue("contatore_smazzate_multiplayer", 0);
		}		
		
		protected void setBoolValue(String key, Boolean value) {
			this.boolValues.put(key, value);
		}
	}
	
	/**
	 * The smallest record of one play, suit, symbol and running card count, saved as JSON with
	 * keys "0", "1" and "2".
	 */
	public static class PlayedCard {
		private byte seed;
		private byte symbol;
		private byte progressive;
				
		/**
		 * Returns null for null or blank input and for JSON missing any of the three keys; every
		 * value is narrowed to a byte.
		 */
		public static PlayedCard fromJson(String cardGameJson){
			
			if (cardGameJson != null && !cardGameJson.trim().equals("")){
				try {
					JSONObject jsonObject = new JSONObject(cardGameJson);		
					PlayedCard tmpCardGame = new PlayedCard();
					tmpCardGame.setSeed((byte)jsonObject.getInt(String.valueOf(0)));
					tmpCardGame.setSymbol((byte)jsonObject.getInt(String.valueOf(1)));
					tmpCardGame.setProgressive((byte)jsonObject.getInt(String.valueOf(2)));
					return tmpCardGame;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			return null;
		}

		public byte getProgressive() {
			return progressive;
		}
		
		public byte getSeed() {
			return seed;
		}
		
		public byte getSymbol() {
			return symbol;
		}
		
		protected void setProgressive(byte progressive){
			this.progressive = progressive;
		}
		
		protected void setSeed(byte seed){
			this.seed = seed;
		}
		
		protected void setSymbol(byte symbol){
			this.symbol = symbol;
		}
				
		/**
		 * Writes the three fields under the same numeric keys that fromJson reads, so the two
		 * round-trip; a JSONException gives an empty string.
		 */
		@Override
		public String toString(){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(String.valueOf(0), this.seed);
				jsonObject.put(String.valueOf(1), this.symbol);
				jsonObject.put(String.valueOf(2), this.progressive);				
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}		
	}
	
	/**
	 * Inner class tied to the StateGameManager instance. It holds a player's three cards in slots
	 * indexed by each card's deal order.
	 */
	public class PlayerHand {
		private byte playerId;
		private CardGame[] cards;

		public PlayerHand(byte playerId){
			this.playerId = playerId;
			this.cards = new CardGame[3]; 
			this.clearCards();
		}
		
		/**
		 * Only deal orders 0 to 2 are accepted, so a deck card with order 4 is ignored. Placing a
		 * card takes it over for this player and replaces whatever was in that slot.
		 */
		protected void placeCard(CardGame cardGame){
			try {									
				if (this.cards != null && cardGame != null){
					if (cardGame.getDealOrder() >= 0 && cardGame.getDealOrder() < 3 && this.cards.length == 3){
						cardGame.setOwner(this.playerId);
						this.cards[cardGame.getDealOrder()] = cardGame;			
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * Linear search over the three slots by suit and symbol; returns null when no card
		 * matches.
		 */
		public CardGame findCard(byte seed, byte symbol) {
			try {
				if (this.cards == null){
					return null;
				}
				for (byte index = 0; index < (this.cards.length); index++) {
					CardGame cardGame = this.cards[index];
					if (cardGame != null){
						if (cardGame.getSeed() == seed
								&& cardGame.getSymbol() == symbol) {
							return cardGame;
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public CardGame[] getCards(){
			return this.cards;
		}
		
		public byte getPlayerId() {
			return playerId;
		}
		
		public int countCards(){	
			int numCards = 0;
			try{
				for(byte i = 0; i < this.cards.length; i++){
					if (this.cards[i] != null){
						++numCards;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();				
			}			
			return numCards;
		}
		
		/**
		 * Clears the slot named by the card's deal order without checking that the slot still
		 * holds that card, which is why playCard skips the call once a replacement is placed
		 * there.
		 */
		protected void removeCard(CardGame cardGame){
			try {
				if (this.cards != null && cardGame != null){
					if (cardGame.getDealOrder() >= 0 && cardGame.getDealOrder() < 3 && this.cards.length == 3){
						this.cards[cardGame.getDealOrder()] = null;						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void clearCards() {
			for (byte index = 0; index < 3; index++) {
				try {
					this.cards[index] = null;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

	/**
	 * Singleton holding the current trick: the card played from each position and the replacement
	 * cards handed out after it was won. The same object is reached through
	 * GameState.getCardToPlay.
	 */
	public static class CardToPlay {
		private static CardToPlay instance;
		private CardGame topCardGamePlayed;
		private CardGame bottomCardGamePlayed;
		private CardGame nextTopCard;
		private CardGame nextBottomCard;
		/**
		 * Set to 2 at construction and by clear, until a turn records a side.
		 */
		private byte playerTurn;
		
		private CardToPlay(){
			this.topCardGamePlayed = null;
			this.bottomCardGamePlayed = null;
			this.nextTopCard = null;
			this.nextBottomCard = null;
			this.playerTurn = 2;
		}
			
		public static synchronized CardToPlay getInstance(){
			if (instance == null){
				instance = new CardToPlay();
			}
			return instance;						
		}
	
		public CardGame getNextBottomCard() {
			return nextBottomCard;
		}
		
		public CardGame getBottomCardGamePlayed() {
			return bottomCardGamePlayed;
		}
		
		public byte getPlayerTurn(){
			return this.playerTurn;
		}

		public CardGame getNextTopCard() {
			return nextTopCard;
		}

		public CardGame getTopCardGamePlayed() {
			return topCardGamePlayed;
		}
		
		protected void clear() {
			this.topCardGamePlayed = null;
			this.bottomCardGamePlayed = null;
			this.nextTopCard = null;
			this.nextBottomCard = null;			
			this.playerTurn = 2;
		}
		
		protected void setNextBottomCard(CardGame cardGame){
			this.nextBottomCard = cardGame;
		}
		
		protected void setBottomCardGamePlayed(CardGame cardGame){
			this.bottomCardGamePlayed = cardGame;
		}
		
		protected void setPlayerTurn(byte player){
			this.playerTurn = player;
		}
			
		protected void setNextTopCard(CardGame cardGame){
			this.nextTopCard = cardGame;
		}

		protected void setTopCardGamePlayed(CardGame cardGame){
			this.topCardGamePlayed = cardGame;
		}
		
	}
}
