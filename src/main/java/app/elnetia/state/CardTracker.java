package app.elnetia.state;

/**
 * Tracks the ten cards of one suit; a played entry is true while that card is still unplayed and
 * false once played.
 */
public class CardTracker {
    private int remaining = 10;
    private boolean firstFlag = true;
    private boolean secondFlag = true;
    private boolean[] played = new boolean[10];

    public int getRemaining() {
        return remaining;
    }

    public boolean isFirstFlag() {
        return firstFlag;
    }

    public boolean isSecondFlag() {
        return secondFlag;
    }

    public void reset() {
        remaining = 10;
        firstFlag = true;
        secondFlag = true;

        byte x = 0;
        // Marks all ten cards unplayed again, so reset must run before the tracker is reused.
        while (x < played.length) {
            played[x] = true;
            x++;
        }
    }

    public void markPlayed(byte card) {
        if (card >= 1 && card <= 10) {
            // Keeps remaining from dropping below zero when the same card is marked twice.
            if (remaining > 0) {
                remaining--;
            }
            // Cards 1 and 3 also clear firstFlag and secondFlag; values outside 1..10 are ignored.
            played[card - 1] = false;
            if (card == 1) {
                firstFlag = false;
            }
            if (card == 3) {
                secondFlag = false;
            }
        }
    }
}
