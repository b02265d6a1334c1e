/*
 * Loads card faces and one card back from the app's assets, scales them to the board geometry and
 * keeps them in static fields for later lookup. loadBitmaps reads the saved board width and height
 * from shared preferences and, when both are positive, runs loadCardBitmaps. That method first
 * reads only the pixel sizes of one face image and the back image, and passes them to
 * BoardLayout.computeLayout. It then decodes every face using the scale factors that computation
 * left in BoardLayout. getCardBitmap later serves the cached faces by suit letter and rank.
 */
package app.board;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.SettingsActivity;

import java.io.InputStream;

public class BitmapManager {
    /**
     * Keys used to read the board size from the preferences file named by dataLayoutKey;
     * densityScreenKey is not read anywhere in this class.
     */
    public static String widthLayoutBoardKey = "widthLayoutBoardKey";
    public static String heightLayoutBoardKey = "heightLayoutBoardKey";
    public static String dataLayoutKey = "dataLayoutKey";
    public static String densityScreenKey = "densityScreenKey";

    /**
     * Face cache indexed as offset * 10 + rank - 1, with suit d at offset 0, b at 1, c at 2 and s
     * at 3, giving 40 slots for ranks 1 to 10; a slot is null if that face failed to load, and the
     * whole array becomes null after a failed load.
     */
    private static Bitmap[] cardBitmaps = new Bitmap[40];
    public static Bitmap cardBackBitmap;

    /**
     * Builds cards/<type in lower case>/, adds an l or h folder for the two types named by those
     * string resources (l when the diagonal is below 4 inches), then appends the rank as a decimal
     * number and the suit byte as a character; rank 7 with suit 'c' ends in 7c.png, and any
     * exception such as a null type gives an empty path.
     */
    private static String cardAssetPath(double diagonal, byte suit, byte rank, String type) {
        String path = "";
        try {
            path = "cards/" + type.toLowerCase() + "/";
            if (type.equals(CustomApplication.getAppContext().getResources().getString(R.string.type_card_napoletane))
                    || type.equals(CustomApplication.getAppContext().getResources().getString(R.string.type_card_piacentine)))
                path += ((diagonal < 4.0) ? "l" : "h") + "/";

            path += String.valueOf((int) rank) + String.valueOf((char) suit) + ".png";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return path;
    }

    /**
     * Returns null for a null or blank type, when isReady is false, for a suit other than d, b, c
     * or s, or for a rank outside 1 to 10; otherwise it indexes the cache, so suit 'c' with rank 3
     * gives offset 2 and index 2 * 10 + 3 - 1 = 22, and a slot that failed to load still yields
     * null.
     */
    public static Bitmap getCardBitmap(byte suit, byte rank, String type) {
        Bitmap bitmap = null;
        try {
            if (type == null || type.trim().equals("") || !isReady(type.trim()) || !(suit == 'd' || suit == 'b' || suit == 'c' || suit == 's') || rank < 1 || rank > 10) {
                return bitmap;
            } else {
                byte offset = 0;
                if (suit == 'c') {
                    offset = 2;
                } else if (suit == 'b') {
                    offset = 1;
                } else if (suit == 's') {
                    offset = 3;
                }
                return cardBitmaps[offset * 10 + rank - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Decodes one face from the asset path built by cardAssetPath and scales it by the given
     * factors; an unopenable asset, including the empty path, is logged and gives null.
     */
    public static Bitmap loadCardBitmap(double diagonal, byte suit, byte rank, String type, float scaleX, float scaleY) {
        Bitmap bitmap = null;
        try {
            AssetManager asset = CustomApplication.getAppContext().getAssets();
            InputStream input = asset.open(cardAssetPath(diagonal, suit, rank, type));
            bitmap = scaleBitmap(BitmapFactory.decodeStream(input), scaleX, scaleY);
            input.close();
        } catch (Exception e) {
            Log.e("Elnetia", "Exception in BitmapManager the method getBitmapCardFromAsset: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and allocates no
     * pixels, so the image size is known before anything is scaled; null means the asset could not
     * be opened.
     */
    private static BitmapFactory.Options getOptionsFromAsset(String fileName) {
        BitmapFactory.Options options = null;

        try {
            AssetManager asset = CustomApplication.getAppContext().getAssets();
            InputStream input = asset.open(fileName);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (Exception e) {
            Log.e("Elnetia", "Exception in BitmapManager method getOptionsBitmapInAsset: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return options;
    }

    /**
     * The type argument is not consulted; the result depends only on the array existing with 40
     * slots, not on those slots holding bitmaps.
     */
    public static boolean isReady(String type) {
        if (cardBitmaps == null) return false;
        return cardBitmaps.length == 40;
    }

    /**
     * Synchronized on the class together with loadCardBitmaps, so two loads cannot fill the shared
     * cache at once; a width or height of 0, the default when none was saved, returns false
     * without loading anything, and the card type comes from SettingsActivity.typeCard.
     */
    public static synchronized boolean loadBitmaps() {
        try {
            SharedPreferences sharedPreferences = CustomApplication.getAppContext().getSharedPreferences(dataLayoutKey, Context.MODE_PRIVATE);
            int boardWidth = sharedPreferences.getInt(widthLayoutBoardKey, 0);
            int boardHeight = sharedPreferences.getInt(heightLayoutBoardKey, 0);

            if (boardWidth > 0 && boardHeight > 0)
                return loadCardBitmaps(boardWidth, boardHeight, SettingsActivity.typeCard);
            else return false;
        } catch (Exception e) {
            Log.d("Elnetia", "BitmapManager loadBitmaps()");
            e.printStackTrace();
        }
        return false;
    }

    private static synchronized boolean loadCardBitmaps(int screenWidth, int screenHeight, String type) {
        try {
            double diagonal = ScreenUtils.getScreenDiagonal();
            // Options
            BitmapFactory.Options thumbOptions = BitmapManager.getOptionsFromAsset(BitmapManager.cardAssetPath(diagonal, (byte) 'd', (byte) 1, SettingsActivity.typeCard));
            // Without the face size the layout cannot be computed, so the load stops here with the
            // cache left as it was.
            if (thumbOptions == null) {
                return false;
            }
            // The back image's size is passed as computeLayout's cardWidth and cardHeight, from
            // which cardScaleX and cardScaleY are derived.
            BitmapFactory.Options cardOptions = BitmapManager.getOptionsFromAsset("cards/coperte/" + (diagonal < 4.0 ? "l" : "h") + "/cartaCopertaVerticaleAlta.png");
            if (cardOptions == null) {
                return false;
            }
            // Has to run before the loop below, because the loop reads thumbScaleX and thumbScaleY
            // from BoardLayout, and the back is scaled with cardScaleX and cardScaleY.
            BoardLayout.computeLayout(screenWidth, screenHeight, thumbOptions.outWidth, thumbOptions.outHeight, cardOptions.outWidth, cardOptions.outHeight, 0);

            // Bitmaps
            if (BitmapManager.cardBitmaps == null) {
                // A failed earlier load leaves the cache null, so it is recreated before filling.
                BitmapManager.cardBitmaps = new Bitmap[40];
            }

            byte suit = 'd';
            // The suit order d, b, c, s gives offsets 0 to 3, the same offsets getCardBitmap
            // computes; changing one order without the other returns the wrong faces.
            for (int t = 0; t < 4; t++) {
                switch (t) {
                    case 0:
                        suit = 'd';
                        break;
                    case 1:
                        suit = 'b';
                        break;
                    case 2:
                        suit = 'c';
                        break;
                    case 3:
                        suit = 's';
                        break;
                }

                for (byte n = 1; n <= 10; n++) {
                    // A face that fails is stored as null by loadCardBitmap instead of aborting
                    // the whole load.
                    cardBitmaps[(t * 10) + (n - 1)] = BitmapManager.loadCardBitmap(diagonal, suit, n, type, BoardLayout.thumbScaleX, BoardLayout.thumbScaleY);
                }
            }

            // Card back
            AssetManager asset = CustomApplication.getAppContext().getAssets();
            InputStream input = asset.open("cards/coperte/" + (diagonal < 4.0 ? "l" : "h") + "/cartaCopertaVerticaleAlta.png");
            cardBackBitmap = BitmapManager.scaleBitmap(BitmapFactory.decodeStream(input), BoardLayout.cardScaleX, BoardLayout.cardScaleY);
            input.close();

            return true;
        } catch (Exception e) {
            Log.e("Elnetia", "Exception in BitmapManager the method getBitmapCardFromAsset: " + e.getMessage());
            // An exception here discards the whole cache, so isReady reports false until a later
            // load succeeds.
            BitmapManager.cardBitmaps = null;
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scales through a Matrix with filtering turned on by the last createBitmap argument; a 100 by
     * 150 source with both factors 0.5 becomes 50 by 75, and a null source or any failure gives
     * null.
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
            Log.e("Elnetia", "BitmapManager scaledBitmap(Bitmap, float, float)");
            e.printStackTrace();
        }
        return null;
    }
}
