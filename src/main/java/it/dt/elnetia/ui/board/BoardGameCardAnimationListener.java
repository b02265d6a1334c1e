/*
 * Follows the animation of a card a player has selected. When it starts, the fragment is marked
 * busy and index 9 goes to the fragment's game listener, if one is set. When it ends, the card's
 * slot in the top or bottom hand array is cleared, a CardAnimationTimer is started for the table
 * duration, and the busy flag is cleared. Cancel and repeat do nothing, and any exception in start
 * or end is printed and swallowed.
 */
package it.dt.elnetia.ui.board;

import android.animation.Animator;

import app.board.DebugLog;
import it.dt.elnetia.ui.MainActivity;

/**
 * Holds everything the callbacks need, handed in at construction, since Animator passes only
 * itself to each callback.
 */
class BoardGameCardAnimationListener implements Animator.AnimatorListener {
    final BoardGameFragment fragment;
    final BoardGameFragment.PlayingCardView cardSelected;
    final MainActivity.TableCards tableCards;
    final byte playerTurn;

    BoardGameCardAnimationListener(BoardGameFragment fragment, BoardGameFragment.PlayingCardView cardSelected, MainActivity.TableCards tableCards, byte playerTurn) {
        this.fragment = fragment;
        this.cardSelected = cardSelected;
        this.tableCards = tableCards;
        this.playerTurn = playerTurn;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        try {
            // The busy flag is set before the listener is told, so it is already set when index 9
            // arrives.
            fragment.setOccupato(true);
            if(fragment.gameListener!=null){
                fragment.gameListener.onIndexSelected(9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        try {
            DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore onAnimationEnd cardSelected.getPositionInit(): " + cardSelected.getPositionInit());
            DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore onAnimationEnd cardSelected.getOrdinamentoCarta(): " + cardSelected.getOrdinamentoCarta());

            // getPositionInit 0 clears a top hand slot and 1 clears a bottom one; any other value
            // leaves both arrays as they are. getOrdinamentoCarta is used as the array index, so
            // it must lie within the hand array.
            if (cardSelected.getPositionInit() == 0)
                fragment.topPlayerCards[cardSelected.getOrdinamentoCarta()] = null;
            else if (cardSelected.getPositionInit() == 1)
                fragment.bottomPlayerCards[cardSelected.getOrdinamentoCarta()] = null;

            // Equal duration and interval give a single delay before onFinish. Replacing
            // cardAnimationTimer drops the reference to any earlier timer without cancelling it.
            fragment.cardAnimationTimer = new CardAnimationTimer(BoardGameCardAnimationListener.this, fragment.animationTimings.getTableDuration(), fragment.animationTimings.getTableDuration());
            fragment.cardAnimationTimer.start();
            // The flag is cleared right after the timer starts, not when it finishes, so the
            // fragment stops being busy while the timer still runs.
            fragment.setOccupato(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAnimationCancel(Animator animator) {
        //Animatore:nop
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        //Animatore:nop
    }
}
