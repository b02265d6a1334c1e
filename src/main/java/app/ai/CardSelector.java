/*
 * Picks the computer's card in a three-card trick game. chooseCard copies the hand into a shared
 * three-slot array and sorts it with CardValueComparator. It then either leads with the first
 * sorted card or passes the hand to chooseSecondCard to answer the card already played. That reply
 * uses the seed of the state's current lead card as its reference, scans the hand for the highest
 * and lowest cards of a seed, asks the played-card tracker what is still out, and, given an
 * accumulator array, weighs taking the trick against letting it go. The singleton keeps the hand
 * array and a lazily fetched StateGameManager between calls, so isCardAvailable always reads the
 * hand from the latest chooseCard. Most methods catch exceptions, print the stack trace and fall
 * back to null or false.
 */
package app.ai;

import app.board.DebugLog;

import app.elnetia.state.CardNames;
import app.elnetia.state.PlayedCardTracker;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.CardValueComparator;

import java.util.Arrays;
import java.util.Random;

public class CardSelector {

    // Classe singleton
    private static CardSelector instance;

    /**
     * Receives the hand through setCards in chooseCard right before the sort, so the comparator
     * and the array it orders hold the same cards.
     */
    private CardValueComparator cardComparator = new CardValueComparator();
    private Random random = new Random();
    /**
     * Left null until the first chooseCard call, which fetches the StateGameManager singleton.
     */
    private StateGameManager game = null;
    /**
     * Overwritten by every chooseCard call and then sorted in place; isCardAvailable also reads it
     * to exclude cards the computer holds.
     */
    private StateGameManager.CardGame[] hand = new StateGameManager.CardGame[3];

    private CardSelector() {}

    /**
     * Implements design pattern Singleton
     * @return l'istanza di CardSelector
     */
    public static synchronized CardSelector getInstance() {

        // The method is synchronized, so callers arriving at the same time on the first use still
        // share one instance.
        if(instance == null) {
            instance = new CardSelector();
        }
        return instance;
    }

    /**
     * Dati una carta e una linea restitusice la carta con seme uguale alla carta
     * passata e col valore più basso, null altrimenti
     * @param cartePcInMano carte in mano al computer
     * @param primaCarta prima carta giocata
     * @return carta con seme uguale a quella passata e valore più basso
     */
    private StateGameManager.CardGame findLowestSameSuit(StateGameManager.CardGame[] cartePcInMano,StateGameManager.CardGame primaCarta) {

        if(cartePcInMano == null || primaCarta == null) {
            return null;
        }
        else {
            StateGameManager.CardGame temp = null;
            try {
                for (byte i = 0; i < cartePcInMano.length; i++) {
                    // Null slots are skipped, and the strict < keeps the earliest of cards with
                    // equal points; for example, same-seed cards worth 4, -1 and -1 give the one
                    // at index 1.
                    if (cartePcInMano[i] != null && cartePcInMano[i].getSeed() == primaCarta.getSeed() && (temp == null || cartePcInMano[i].getPoints() < temp.getPoints()))
                        temp = cartePcInMano[i];
                }
                // Null when no card of the given seed is held.
                return temp;
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Restituisce la prima carta posseduta dal giocatore
     * @param cartePcInMano carte in mano al computer
     * @return la prima carta posseduta dal giocatore
     */
    private StateGameManager.CardGame getFirstCard(StateGameManager.CardGame[] cartePcInMano) {

        if(cartePcInMano != null) {

            // Returns slot 0 even when it is null; called from chooseSecondCard, this is the first
            // card in the comparator's order.
            return cartePcInMano[0];
        }
        return null;
    }

    /**
     * Dati una carta e una linea restitusice la carta con seme uguale alla carta
     * passata e col valore più alto, null altrimenti
     * @param cartePcInMano carte in mano al computer
     * @param primaCarta prima carta giocata
     * @return carta con seme uguale a quella passata e valore più alto
     */
    private StateGameManager.CardGame findHighestSameSuit(StateGameManager.CardGame[] cartePcInMano,StateGameManager.CardGame primaCarta) {

        if(cartePcInMano == null || primaCarta == null) {
            return null;
        }
        else {
            StateGameManager.CardGame temp = null;
            try {
                // The strict > keeps the earliest of cards with equal points; the result is null
                // when no card of that seed is held.
                for (byte i = 0; i < cartePcInMano.length; i++) {
                    // Each matching card stronger than the current pick replaces it, so the result
                    // can be lower than the led card.
                    if (cartePcInMano[i] != null && cartePcInMano[i].getSeed() == primaCarta.getSeed() && (temp == null || cartePcInMano[i].getPoints() > temp.getPoints()))
                        temp = cartePcInMano[i];
                }
                return temp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Controlla se la carta indicata è valida per le regole e non è in mano al computer
     * @return true se la carta è disponibile, false altrimenti
     */
    private boolean isCardAvailable(byte cardSymbol,byte cardSeed) {

        try {
            // A card counts as available only if the tracker reports it unplayed and it is also
            // absent from the hand last stored by chooseCard.
            boolean available = PlayedCardTracker.getInstance().isUnplayed(cardSymbol,cardSeed);
            // Cerca la carta in mano al pc
            if(available && hand != null)
                for (byte i = 0; i < hand.length; i++) {
                    if (hand[i] != null && hand[i].getSymbol() == cardSymbol && hand[i].getSeed() == cardSeed) {
                        available = false;
                        break;
                    }

                }

            return available;
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure reports the card as unavailable.
            return false;
        }
    }

    /**
     * Sceglie il tipo di carta da calare in base alla carta calata dal giocatore
     * @param cartePc carte in mano al computer
     * @param primaCarta prima carta calata dal giocatore
     * @return carta da calare
     */
    private StateGameManager.CardGame chooseSecondCard(StateGameManager.CardGame[] cartePc,StateGameManager.CardGame primaCarta,StateGameManager.CardGame[] accumulatore) {

        if(cartePc == null || primaCarta == null) {
            return null;
        }
        else {

            try {
                // trumpCard's seed is the reference for every seed comparison below, for example
                // to check whether the led card shares it.
                StateGameManager.CardGame trumpCard = game.getStateGame().getCurrentLead();
                StateGameManager.CardGame temp;
                StateGameManager.CardGame secondaCarta = null;

                if(primaCarta.getSeed() == trumpCard.getSeed()) {

                    StateGameManager.CardGame primaCartaPiu = findHighestSameSuit(cartePc, primaCarta);

                    // If the led card shares trumpCard's seed, it is overtaken only when it is
                    // worth at least 10 and a same-seed card is worth more. For example, led 10
                    // and held 11 returns the 11, but led 4 falls back to the first card even if a
                    // higher one is held.
                    if(primaCarta.getPoints() >= 10 && primaCartaPiu != null && primaCarta.getPoints() < primaCartaPiu.getPoints())

                        return primaCartaPiu;

                    else
                        secondaCarta = getFirstCard(cartePc);

                }
                else {

                    temp = findHighestSameSuit(cartePc, primaCarta);

                    if (primaCarta.getPoints() >= 10) {//scartabassa

                        if (temp != null && temp.getPoints() >= primaCarta.getPoints()) {

                            secondaCarta = temp;

                        } else
                            secondaCarta = findLowestSameSuit(cartePc, trumpCard);

                    } else if (temp != null && temp.getPoints() > 0 && temp.getPoints() < primaCarta.getPoints()) {//tagliascarta

                        // The highest same-seed card has positive points below the led card. The
                        // first card is kept only if it is off both seeds and worth less than 0;
                        // otherwise the same-seed card is played. For example, led 4, same-seed
                        // card 2, first card -3 of a third seed keeps the -3.
                        secondaCarta = getFirstCard(cartePc);

                        if (!(secondaCarta != null && secondaCarta.getSeed() != trumpCard.getSeed() && secondaCarta.getSeed() != primaCarta.getSeed() && secondaCarta.getPoints() < 0)) {

                            secondaCarta = temp;

                        }
                    } else {

                        // Covers having no same-seed card, one worth 0 or less, or one that ties
                        // or beats the led card; temp may be null here.
                        secondaCarta = temp;

                    }

                    if (secondaCarta == null) {

                        secondaCarta = getFirstCard(cartePc);

                    }
                }
                DebugLog.logInfo("SelezionaCarta secondaCarta 1: " + secondaCarta.getSymbol() + " " +CardNames.getSuitName(secondaCarta.getSeed()) );
                // With no accumulator, a chosen card worth 10 or more that is off the led seed is
                // replaced by the cheapest card of trumpCard's seed. The exception is when that
                // card is in the led seed, worth exactly 10, and no more than the led card.
                if(accumulatore == null && trumpCard != null) {

                    StateGameManager.CardGame asso_elnetia = findLowestSameSuit(cartePc, trumpCard);
                    if(asso_elnetia != null && secondaCarta != null && secondaCarta.getPoints() >= 10 && secondaCarta.getSeed() != primaCarta.getSeed() && !(asso_elnetia.getSeed() == primaCarta.getSeed() && asso_elnetia.getPoints() == 10 && asso_elnetia.getPoints() <= primaCarta.getPoints()))
                        return asso_elnetia;
                }
                DebugLog.logInfo("SelezionaCarta secondaCarta 2");
                if(accumulatore != null && trumpCard != null) {
                    // The further choices below apply only when the highest card held in
                    // trumpCard's seed is worth exactly 10.
                    temp = findHighestSameSuit(cartePc,trumpCard);
                    if(temp != null && temp.getPoints() == 10) {
                        DebugLog.logInfo("SelezionaCarta secondaCarta 3 presa: " + (secondaCarta != null && ((primaCarta.getSeed() == trumpCard.getSeed() && secondaCarta.getSeed() == trumpCard.getSeed() && secondaCarta.getPoints() > primaCarta.getPoints()) || (primaCarta.getSeed() != trumpCard.getSeed() && (secondaCarta.getSeed() == trumpCard.getSeed() || secondaCarta.getPoints() > primaCarta.getPoints())))));
                    }
                    // The condition holds when the chosen card outranks the led card: both are in
                    // trumpCard's seed and the chosen one has more points, or the led card is off
                    // that seed and the chosen one is in it or simply has more points.
                    if(temp != null && temp.getPoints() == 10 && (secondaCarta != null && ((primaCarta.getSeed() == trumpCard.getSeed() && secondaCarta.getSeed() == trumpCard.getSeed() && secondaCarta.getPoints() > primaCarta.getPoints()) || (primaCarta.getSeed() != trumpCard.getSeed() && (secondaCarta.getSeed() == trumpCard.getSeed() || secondaCarta.getPoints() > primaCarta.getPoints()))))) {//presa col 3
                        // A winning card worth 10 or more is kept. A cheaper winner is swapped for
                        // the 10-point card only if the led card is not symbol 1 of trumpCard's
                        // seed and that symbol 1 is still unplayed and not in the hand.
                        if( secondaCarta.getPoints() >= 10) {
                            return secondaCarta;
                        } else if(!((primaCarta.getSeed() == trumpCard.getSeed() && primaCarta.getSymbol() == 1) || !isCardAvailable((byte)1,trumpCard.getSeed()))) {
                            secondaCarta = temp;
                        }
                    }
                    else if(temp != null && temp.getPoints() == 10 && primaCarta.getSeed() == trumpCard.getSeed() && primaCarta.getSymbol() == 1) {

                        // When symbol 1 of trumpCard's seed was led and the pick is symbol 3 of
                        // that seed, the first other non-null card in the hand is played instead.
                        if ( primaCarta.getSeed() == trumpCard.getSeed() && primaCarta.getSymbol() == 1 && secondaCarta.getSymbol() == 3 && secondaCarta.getSeed() == trumpCard.getSeed() ) {
                            for (byte i = 0; i < cartePc.length; i++) {
                                if (cartePc[i] != null && (cartePc[i].getSeed() != secondaCarta.getSeed() || cartePc[i].getSymbol() != secondaCarta.getSymbol())) {
                                    secondaCarta = cartePc[i];
                                    break;
                                }
                            }
                        }
                    }
                    else if(temp != null && temp.getPoints() == 10) {
                        // -10 is a floor that the byte maximum starts from. The led card is
                        // skipped, and cards of temp's seed worth at least temp are left out of
                        // the maximum but still counted.
                        byte piuAltoAccum = -10;
                        byte count = 0;
                        for(byte i = 0; i < accumulatore.length; i++) {
                            if(accumulatore[i] != null && (accumulatore[i].getSeed() != primaCarta.getSeed() || accumulatore[i].getSymbol() != primaCarta.getSymbol())) {
                                if((accumulatore[i].getSeed() != temp.getSeed() || accumulatore[i].getPoints() < temp.getPoints()) && piuAltoAccum < accumulatore[i].getPoints()) {
                                    piuAltoAccum = accumulatore[i].getPoints();
                                }
                                count++;
                            }
                        }

                        // Exactly one accumulated card besides the led one returns the 10-point
                        // card at once, provided symbol 1 of trumpCard's seed is still available.
                        if(count == 1) {

                            if(isCardAvailable((byte)1,trumpCard.getSeed())) {
                                DebugLog.logInfo("SelezionaCarta secondaCarta 4");
                                return temp;
                            }
                        }

                        // Negative points count as 0. For example, a chosen 11 and a led 10 give
                        // 21 for letting the trick go, and 10 plus an accumulated 4 gives 14 for
                        // taking it; 14 < 21, so the 10-point card is played.
                        int valoreNonPrendere = (secondaCarta.getPoints() > 0 ? secondaCarta.getPoints() : 0) + (primaCarta.getPoints() > 0 ? primaCarta.getPoints() : 0);
                        int valorePrendere = (temp.getPoints() > 0 ? temp.getPoints() : 0) + (piuAltoAccum > 0 ? piuAltoAccum : 0);
                        DebugLog.logInfo("SelezionaCarta secondaCarta 5 valoreNoPresa: " + valoreNonPrendere);
                        DebugLog.logInfo("SelezionaCarta secondaCarta 6 valorePresa: " + valorePrendere);
                        if (valorePrendere < valoreNonPrendere) {
                            secondaCarta = temp;
                        }
                    }
                }
                return secondaCarta;
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sceglie la carta da giocare: la prima della mano ordinata se si gioca per primi,
     * altrimenti la risposta a <code>primaCarta</code>.
     * @return carta da giocare
     */
    public StateGameManager.CardGame chooseCard(StateGameManager.PlayerHand cartePcInMano,StateGameManager.CardGame primaCarta,StateGameManager.CardGame[] accumulatore) {

        try {

            if(game == null) {
                game = StateGameManager.getInstance();
            }

            // Does nothing and returns null when no hand is passed.
            if(cartePcInMano != null && game != null) {

                String stringaCartePc = "";
                String stringaCartePcNonOrdinate = "";
                for(byte i = 0 ; i < 3 ; i++) {
                    // Reads the first three slots of getCards(), so that array needs at least
                    // three entries.
                    hand[i] = cartePcInMano.getCards()[i];
                    if(hand[i] == null) {
                        stringaCartePcNonOrdinate += " null";
                    }
                    else {
                        stringaCartePcNonOrdinate += " " + hand[i].getSymbol() + CardNames.getSuitName(hand[i].getSeed());
                    }
                }
                StateGameManager.CardGame ultimaCartaMazzo = game.getStateGame().getCurrentLead();
                // calcola il punteggio di ogni carta
                cardComparator.setCards(hand);
                // Sorts the shared array in place, so chooseSecondCard and isCardAvailable see the
                // sorted order.
                Arrays.sort(hand,cardComparator);
                for(byte i = 0 ; i < 3 ; i++) {
                    if(hand[i] == null) {
                        stringaCartePc += " null";
                    }
                    else {
                        stringaCartePc += " " + hand[i].getSymbol() + CardNames.getSuitName(hand[i].getSeed());
                    }
                }

                DebugLog.logInfo("SelezionaCarta getCartaDaGiocare carteInPossessoDelGiocatore ordinate opponent: " + stringaCartePc);

                // With no led card the computer plays first and leads with the card the comparator
                // ranks first.
                if (primaCarta == null)
                    return hand[0];

                else
                    return chooseSecondCard(hand, primaCarta,accumulatore);
            }
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
