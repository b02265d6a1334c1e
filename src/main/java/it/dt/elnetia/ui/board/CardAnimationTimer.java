/*
 * Counts down a delay and then continues a card animation, using only the fields of its listener
 * read at that moment. Ticks do nothing. When the timer finishes, the listener's fragment moves
 * the bank card to the player if both table slots hold a played card. Otherwise it animates the
 * current player's cards, passing true and the table cards. No animation follows when tableCards
 * is null.
 */
package it.dt.elnetia.ui.board;

import android.os.CountDownTimer;

import app.board.DebugLog;

class CardAnimationTimer extends CountDownTimer {
    final BoardGameCardAnimationListener listener;

    // constructor
    CardAnimationTimer(BoardGameCardAnimationListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore onAnimationEnd onFinish");
            // A null tableCards skips the follow-up animation entirely, so nothing moves after the
            // delay.
            if (listener.tableCards!=null) {

                DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore onAnimationEnd onFinish cardViewToPlay.getTopCardViewPlayed() != null ? " + (listener.tableCards.getBottomCardPlayed() != null));
                DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore onAnimationEnd onFinish cardViewToPlay.getBottomCardViewPlayed() != null ? " + (listener.tableCards.getTopCardPlayed() != null));

                // Both played slots filled means the trick is complete. With only one filled, the
                // player's cards are animated so the card is played ahead of the other.
                if (listener.tableCards.getBottomCardPlayed() != null && listener.tableCards.getTopCardPlayed() != null) {
                    listener.fragment.animateBankCardToPlayer(listener.tableCards);
                } else {
                    // gioca la carta in anticipo
                    listener.fragment.animatePlayerCards(listener.playerTurn, true, listener.tableCards);
                }

            }
        } catch (Exception e) {
            // Any failure in the follow-up animation is printed and swallowed, so the timer
            // callback never throws.
            e.printStackTrace();
        }
    }
}
