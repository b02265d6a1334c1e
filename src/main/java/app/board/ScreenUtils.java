package app.board;

import android.util.DisplayMetrics;
import android.util.Log;

import it.dt.elnetia.ui.CustomApplication;

public class ScreenUtils {
    /**
     * Returns the physical diagonal in inches from pixel size over dpi, or 0 when density or dpi
     * is zero or any lookup throws.
     */
    public static double getScreenDiagonal() {
        double result = 0.0D;

        try {
            DisplayMetrics metrics = CustomApplication.getAppContext().getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            if (metrics.density == 0.0F) return 0.0D;

            float scalePx = (float) widthPixels;
            float scalePx2 = (float) heightPixels;
            scalePx = scalePx / metrics.xdpi;
            scalePx2 = scalePx2 / metrics.ydpi;
            // The division above runs before this check; a zero dpi gives an infinite or NaN float
            // rather than an exception, so the result stays 0.
            if ((double) metrics.xdpi != 0.0D && (double) metrics.ydpi != 0.0D) {
                result = Math.sqrt((double) (scalePx * scalePx + scalePx2 * scalePx2));
            }

            return result;
        } catch (Throwable e) {
            Log.e("Elnetia", "Failed getDiagonal() to compute screen size", e);
            e.printStackTrace();
            return 0.0D;
        }
    }
}
