/*
 * Holds the board geometry in static fields that computeLayout fills from the screen size and from
 * the pixel sizes of a face image and the card back. The getPosition and getDimension methods
 * return coordinates and distances from that geometry by numeric id. computeLayout also stores the
 * scale factors that BitmapManager applies to the faces and the back, so it must run before those
 * bitmaps are decoded. Until it runs, every field except gap is zero. Ids that neither getter
 * handles return -100.
 */
package app.board;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BoardLayout {
    public static int gap = 5;
    public static int margin;
    public static int screenWidth;
    public static int screenHeight;

    public static int playerOffset;
    public static int boardOffset;
    public static int offsetY;

    public static int cardWidth;
    public static int cardHeight;

    public static int boardWidth;
    public static int boardHeight;

    public static int hiddenOffset;
    public static int rightBoundary;
    public static int firstPilePosition;
    public static int secondPilePosition;
    public static int startPadding;
    public static int handStartX;
    public static int handStartY;
    public static int captureOffset;

    public static float thumbScaleX;
    public static float thumbScaleY;
    public static float cardScaleX;
    public static float cardScaleY;

    /**
     * Ids 3 to 5 step by index, so consecutive slots are boardWidth plus a margin apart: with
     * boardOffset 61, boardWidth 65 and margin 22, id 3 at index 2 gives 61 + 87 * 2 = 235.
     */
    public static int getPosition(int type, int index) {
        try {
            switch (type) {
                case 0: return startPadding;
                case 1: return captureOffset;
                // Centres a cardWidth span in the room that is left after startPadding plus one
                // cardHeight.
                case 2: return startPadding + cardHeight + Math.round((screenWidth - (startPadding + cardHeight + cardWidth)) / 2.0F);
                case 3: return boardOffset + (boardWidth + margin) * index;
                case 4:
                // On screens under 6 inches the spacing between player slots uses half a margin.
                case 5: return playerOffset + (boardWidth + (margin / (ScreenUtils.getScreenDiagonal() < 6.0 ? 2 : 1))) * index;
                case 6:
                case 7:
                case 8:
                    return (screenWidth - cardWidth) / 2;
                default: return -100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -100;
    }

    /**
     * arg is read only for id 2, where 0 picks the first pile and any other value the second; ids
     * 6 and 7 give values outside 0 to screenHeight, one card plus a margin before it and four
     * margins past it.
     */
    public static int getDimension(int id, int arg) {
        try {
            switch (id) {
                case 0: return handStartX;
                case 1: return handStartY;
                case 2: return (arg == 0 ? firstPilePosition : secondPilePosition);
                case 3: return rightBoundary;
                case 4: return hiddenOffset;
                case 5: return hiddenOffset - cardHeight - margin;
                case 6: return -(margin + cardHeight);
                case 7: return screenHeight + (margin * 4);
                case 8: return margin / 2;
                default: return -100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -100;
    }

    /**
     * Same behaviour as BitmapManager.scaleBitmap: a null source or a failure gives null.
     */
    public static Bitmap scaleBitmap(Bitmap source, float scaleX, float scaleY) {
        if (source == null) {
            return null;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void computeLayout(int screenWidth, int screenHeight, int thumbWidth, int thumbHeight, int cardWidth, int cardHeight, int type) {
        try {
            double diagonal = ScreenUtils.getScreenDiagonal();
            BoardLayout.screenWidth = screenWidth;
            BoardLayout.screenHeight = screenHeight;
            // Margin is 6%, both offsets 17% and card width 18% of the screen width; a width of
            // 360 gives margin 22 (21.6 rounded), playerOffset 61 and cardWidth 65 (64.8 rounded).
            margin = Math.round(BoardLayout.screenWidth * 6 / 100.0F);

            playerOffset = Math.round(BoardLayout.screenWidth * 17 / 100.0F);
            boardOffset = playerOffset;
            offsetY = Math.round(0.7F * boardOffset);

            BoardLayout.cardWidth = Math.round(BoardLayout.screenWidth * 18 / 100.0F);
            // Keeps the face image's aspect ratio, so a 100 by 160 face with width 65 gives 65 *
            // 160 / 100 = 104.
            BoardLayout.cardHeight = Math.round((float) (BoardLayout.cardWidth * thumbHeight) / (float) thumbWidth);
            // Shrink the cards when the columns of cards and margins do not fit the height
            if (margin / 2 + BoardLayout.cardHeight + margin / 2 + BoardLayout.cardHeight * 2 + margin / 2 + margin / 2 + BoardLayout.cardHeight + margin > screenHeight) {
                // Fits four card heights plus three margins into the height with integer division,
                // so a height of 400 and a margin of 22 give (400 - 66) / 4 = 83, and the width is
                // then derived from the same ratio.
                BoardLayout.cardHeight = (screenHeight - (margin * 3)) / 4;
                BoardLayout.cardWidth = Math.round((
                        (float) (BoardLayout.cardHeight * thumbWidth)) /
                        (float) thumbHeight
                );
            }
            // A third of the card height, negated; the division is an integer division before
            // Math.round, so a height of 104 gives -34.
            hiddenOffset = -Math.round(BoardLayout.cardHeight / 3);
            rightBoundary = screenHeight - margin - BoardLayout.cardHeight;

            // These factors turn the face asset into cardWidth by cardHeight; a 100 by 160 asset
            // drawn at 65 by 104 gives 0.65 for both.
            BoardLayout.thumbScaleX = (float) BoardLayout.cardWidth / (float) thumbWidth;
            BoardLayout.thumbScaleY = (float) BoardLayout.cardHeight / (float) thumbHeight;
            // Here the parameters cardWidth and cardHeight, which hold the back image's size,
            // shadow the fields of the same name, so the fields must be qualified with the class
            // name.
            BoardLayout.cardScaleX = (float) BoardLayout.cardWidth / (float) cardWidth;
            BoardLayout.cardScaleY = (float) BoardLayout.cardWidth / (float) cardWidth;
            // The pixel size of the back image after scaling, used for board and player slot
            // spacing.
            boardWidth = Math.round(cardWidth * BoardLayout.cardScaleX);
            boardHeight = Math.round(cardHeight * BoardLayout.cardScaleY);
            // The width left after five card widths, split into six gaps with integer division;
            // 360 - 325 = 35 gives 5.
            gap = Math.round((BoardLayout.screenWidth - (BoardLayout.cardWidth * 5)) / 6);

            firstPilePosition = margin + BoardLayout.cardHeight;
            secondPilePosition = firstPilePosition + margin / 2 + BoardLayout.cardHeight;
            startPadding = 5;

            // Places a boardHeight-long span midway between hiddenOffset + boardHeight and
            // rightBoundary; handStartY is given the same value.
            handStartX = hiddenOffset + boardHeight + Math.round((rightBoundary - (hiddenOffset + boardHeight) - boardHeight) / 2.0F);
            captureOffset = startPadding + Math.round(BoardLayout.cardWidth / 2.0F);
            handStartY = handStartX;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
