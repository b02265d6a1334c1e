/*
 * Maps a card symbol to a fixed strength score.
 */
package app.ai;

public class CardStrength {

    /**
     * Assegna il valore della carta
     */
    public static byte getCardStrength(byte symbol) {

        // -6 is the default for any symbol without a case, one below the lowest listed score of
        // -5. Symbols 1 and 3 get the top scores, 11 and 10.
        byte points = -6;

        switch(symbol) {

            case 1:
                points = 11;
                break;
            case 3:
                points = 10;
                break;
            case 10:
                points = 4;
                break;
            case 9:
                points = 3;
                break;
            case 8:
                points = 2;
                break;
            case 7:
                points = -1;
                break;
            case 6:
                points = -2;
                break;
            case 5:
                points = -3;
                break;
            case 4:
                points = -4;
                break;
            case 2:
                points = -5;
                break;

        }

        return points;
    }
}
