package app.board;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import it.dt.elnetia.ui.CustomApplication;

/**
 * Connectivity is read through the application context, so the check works without an activity.
 */
public class NetworkUtils {
    /**
     * True when the application context reports an active, connected network; false without a
     * context, without a network, or when the lookup throws.
     */
    public static boolean isOnline() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) CustomApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active; the null check covers
            // that.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.e("Elnetia", "Exception NetworkUtils isOnline");
            e.printStackTrace();
        }
        // Reached only when the lookup threw.
        return false;
    }
}
