package app.board;

import android.content.Context;

import it.dt.elnetia.ui.CustomApplication;

/**
 * Whether ads may be requested at all. The answer comes from the consent that GdprEuropeDialog
 * records in the "localPreferences" file: its continue button saves the ads choice
 * ("adsPersonalizedSettingFlag", yes or no) only together with the age and privacy checks, so a
 * saved ads choice means the user has given consent. Yes or no only decides whether the ads are
 * personalised (AdsProviderManager asks for "npa"=1 on no).
 */
public class AdsPolicy {

    /**
     * False until the consent dialog has saved an ads choice, or if the preferences cannot be
     * read.
     */
    public static boolean canShowAds() {
        // contains() checks only that the key exists, so a saved yes and a saved no both allow ads
        // here.
        try {
            return CustomApplication.getAppContext().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                    .contains("adsPersonalizedSettingFlag");
        } catch (Exception ex) {
            // Any failure counts as no consent, so ads stay off.
            ex.printStackTrace();
            return false;
        }
    }
}
