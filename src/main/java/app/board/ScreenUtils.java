/*
 * Computes the physical screen diagonal in inches, which the board code compares with the 4 and 6
 * inch thresholds.
 */
package app.board;

import android.util.DisplayMetrics;
import android.util.Log;

import it.dt.elnetia.ui.CustomApplication;

public class ScreenUtils {
    /**
     * Pixel counts divided by the x and y dots per inch give inches, combined by Pythagoras: 1080
     * by 1920 at 480 dpi gives 2.25 and 4, diagonal about 4.59; a zero density, xdpi or ydpi, or
     * any throwable, gives 0.
     */
    public static double getScreenDiagonal() {
        double result = 0.0D;

        try {
            DisplayMetrics metrics = CustomApplication.getAppContext().getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            if (metrics.density == 0.0F) return 0.0D;

            float widthInches = (float) widthPixels;
            float heightInches = (float) heightPixels;
            widthInches = widthInches / metrics.xdpi;
            heightInches = heightInches / metrics.ydpi;
            if ((double) metrics.xdpi != 0.0D && (double) metrics.ydpi != 0.0D) {
                result = Math.sqrt((double) (widthInches * widthInches + heightInches * heightInches));
            }

            return result;
        } catch (Throwable e) {
            Log.e("Elnetia", "Failed getDiagonal() to compute screen size", e);
            e.printStackTrace();
            return 0.0D;
        }
    }
}
