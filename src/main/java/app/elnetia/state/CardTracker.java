package app.elnetia.state;

/**
 * Tracks the ten cards of one suit; an unplayed entry is true while that card is still unplayed
 * and false once played.
 */
public class CardTracker {
    private int remaining = 10;
    private boolean aceUnplayed = true;
    private boolean threeUnplayed = true;
    private boolean[] unplayed = new boolean[10];

    public int getRemaining() {
        return remaining;
    }

    public boolean isAceUnplayed() {
        return aceUnplayed;
    }

    public boolean isThreeUnplayed() {
        return threeUnplayed;
    }

    public void reset() {
        remaining = 10;
        aceUnplayed = true;
        threeUnplayed = true;

        byte x = 0;
        // Marks all ten cards unplayed again, so reset must run before the tracker is reused.
        while (x < unplayed.length) {
            unplayed[x] = true;
            x++;
        }
    }

    public void markPlayed(byte card) {
        if (card >= 1 && card <= 10) {
            // Keeps remaining from dropping below zero when the same card is marked twice.
            if (remaining > 0) {
                remaining--;
            }
            // Cards 1 and 3 also clear aceUnplayed and threeUnplayed; values outside 1..10 are ignored.
            unplayed[card - 1] = false;
            if (card == 1) {
                aceUnplayed = false;
            }
            if (card == 3) {
                threeUnplayed = false;
            }
        }
    }
}
