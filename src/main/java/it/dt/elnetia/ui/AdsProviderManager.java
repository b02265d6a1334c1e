/*
 * Decides, one deal at a time, whether to load and show a Google interstitial ad, and keeps that
 * decision across restarts in the default shared preferences. A caller runs loadAds with a deal's
 * seed, which picks provider 0 (Google) or -1 (no ad) from a deal counter and starts an
 * asynchronous load. It then runs showAds with the same seed, which displays the loaded ad or goes
 * straight to resuming the UI. Both paths end in onAdFinished, reached from the ad callbacks or
 * from a five-second fallback timer. The seed of the last handled deal stops a second decision for
 * the same deal.
 */
package it.dt.elnetia.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.board.AdsPolicy;
import app.board.DebugLog;

public class AdsProviderManager {

    private static AdsProviderManager instance;

    /**
     * Lazy singleton: the private constructor reads preferences, so saved state is restored only
     * once per process, on the first call.
     */
    public static synchronized AdsProviderManager getInstance() {
        if (instance == null)
            instance = new AdsProviderManager();

        return instance;
    }

    /**
     * Set by loadAds and cleared by showAds, by the ad callbacks or on exceptions; while it is
     * true, every further loadAds call returns at once.
     */
    private boolean adInProgress = false;
    /**
     * 0 means Google interstitial and -1 means no ad; showAds treats any value other than 0 like
     * -1.
     */
    private int adsProvider = -1;
    private int lastViewProvider = -1;
    /**
     * Deal counter: loadAds picks an ad only when it is positive and even.
     */
    private int contSmazzateAdsVideo = 0;
    /**
     * This field and profiloAdsInterstitial are only restored and saved by this class, never read
     * for a decision.
     */
    private boolean adsVideoPartitaMultiplayer = false;
    /**
     * True from a loadAds that made a decision until the next showAds; while set, loadAds neither
     * reapplies the counter rule nor increments the counter, so the stored provider is kept.
     */
    private boolean adsDaVedere = false;

    private int profiloAdsInterstitial = 0;

    private InterstitialAd mInterstitialGoogleAd = null;
    private CountDownTimer controlloAdsCountDownTimer;

    private String lastSeedConInterstitialVisualizzato = "";


    /**
     * On first run every key is missing and the defaults give provider -1, counter 0, no pending
     * ad and an empty seed; if a read throws, the fields not yet read keep their initial values.
     */
    private AdsProviderManager() {
        try {
            this.adsProvider = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("adsProviderKey", -1);
            this.lastViewProvider = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("adsLastViewProviderKey", -1);
            this.contSmazzateAdsVideo = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("adsContSmazzate", 0);
            this.adsVideoPartitaMultiplayer = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getBoolean("ads_video_partita_multiplayer", false);
            this.adsDaVedere = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getBoolean("adsDaVedere", false);
            this.profiloAdsInterstitial = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("adsProfileInterstitial", 0);
            this.lastSeedConInterstitialVisualizzato = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("adsLastSeedConInterstitialVisualizzato", "");
        }
        catch (Exception ex) {
            Log.e("Elnetia", "Exception AdsProviderManager costruttore");
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the fallback timer first so it cannot trigger a second resume, then resumes the UI
     * through the activity, or stores adsShow = true in preferences when no live activity exists.
     */
    private void onAdFinished(String caller) {
        try {
            if (controlloAdsCountDownTimer != null)
                controlloAdsCountDownTimer.cancel();

            if (CustomApplication.getMainActivity() != null && !CustomApplication.getMainActivity().isActivityDestroyed())
                CustomApplication.getMainActivity().viewFragmentAfterAds();
            else
                PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putBoolean("adsShow", true).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the Mobile Ads SDK on the main activity; the completion status is ignored.
     */
    public void initMobileAds() {
        try {
            MobileAds.initialize(CustomApplication.getMainActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAds(String seedSmazzata) {
        try {
            DebugLog.logInfo("AdsProviderManagerPlus loadAds seedSmazzata: " + seedSmazzata);
            DebugLog.logInfo("AdsProviderManagerPlus loadAds richiestaCaricamentoAdsRicevuta: " + adInProgress);
            DebugLog.logInfo("AdsProviderManagerPlus adsDaVedere: " + adsDaVedere);

            // A second call while a decision is pending, or a call for the deal already handled,
            // does nothing.
            if (adInProgress || lastSeedConInterstitialVisualizzato.equals(seedSmazzata))
                return;

            adInProgress = true;

            // With ads disallowed the provider is cleared and the flag released, and nothing is
            // saved.
            if (!AdsPolicy.canShowAds()) {
                adsProvider = -1;
                adInProgress = false;
                return;
            }

            // An ad loaded by an earlier call is kept for showAds; the counter and adsDaVedere
            // stay as they are, and adInProgress stays true until showAds clears it.
            if (mInterstitialGoogleAd != null) {
                    adsProvider = 0;
            } else {
                if (!adsDaVedere) {
                    // Example from counter 0: deal one gives -1 and counter 1, deal two gives -1
                    // and counter 2, deal three picks 0, resets to 0 and is then incremented to 1,
                    // so an ad is loaded every other deal.
                    if (contSmazzateAdsVideo > 0 && contSmazzateAdsVideo % 2 == 0) { //ogni due smazzate
                        adsProvider = 0;
                        contSmazzateAdsVideo = 0;
                    } else
                        adsProvider = -1;
                }

                DebugLog.logInfo("AdsProviderManagerPlus prima contSmazzate: " + contSmazzateAdsVideo);
                DebugLog.logInfo("AdsProviderManagerPlus provider: " + adsProvider);

                switch (adsProvider) {
                    case 0:
                        loadGoogleAd();
                        break;
                    // Recording the seed here makes repeated loadAds calls for this deal return
                    // early; adInProgress stays true until showAds clears it.
                    case -1:
                        adInProgress = true;
                        lastSeedConInterstitialVisualizzato = seedSmazzata;
                        break;
                    //non gestiti
                }

                // Counted only on a fresh decision, so a repeated call with a decision pending
                // does not advance the cycle.
                if (!adsDaVedere)
                    contSmazzateAdsVideo++;

                DebugLog.logInfo("AdsProviderManagerPlus dopo contSmazzate: " + contSmazzateAdsVideo);

                adsDaVedere = true;
                saveData();
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception AdsProviderManagerPlus loadAds");
            e.printStackTrace();
            adInProgress = false;
        }
    }

    /**
     * 2 is positive and even, so the next loadAds with no pending decision picks provider 0.
     */
    public void resetDealCount() {
        contSmazzateAdsVideo = 2;
    }

    /**
     * Writes all seven fields in one synchronous commit, under the same keys the constructor
     * reads.
     */
    public void saveData() {
        try {
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit()
                    .putInt("adsProviderKey", adsProvider)
                    .putInt("adsLastViewProviderKey", lastViewProvider)
                    .putInt("adsContSmazzate", contSmazzateAdsVideo)
                    .putBoolean("ads_video_partita_multiplayer", adsVideoPartitaMultiplayer)
                    .putBoolean("adsDaVedere", adsDaVedere)
                    .putInt("adsProfileInterstitial", profiloAdsInterstitial)
                    .putString("adsLastSeedConInterstitialVisualizzato", lastSeedConInterstitialVisualizzato)
                    .commit();

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception AdsProviderManagerPlus saveData");
            ex.printStackTrace();
        }
    }

    public void showAds(final String seedSmazzata) {
        try {
            DebugLog.logInfo("AdsProviderManagerPlus showAds providerAds: " + adsProvider);

            // One five-second tick: if no ad callback cancels it first, onFinish resumes the UI
            // even when the ad never appears or fails to show.
            controlloAdsCountDownTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logInfo("AdsProviderManagerPlus showAds controlloAdsCountDownTimer onFinish");
                        onAdFinished("showAds controlloAdsCountDownTimer onFinish");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            controlloAdsCountDownTimer.start();

            // Only provider 0 shows an ad; any other value resumes the UI immediately, which also
            // cancels the timer.
            switch (adsProvider) {
                case 0:
                    showGoogleAd(seedSmazzata);
                    break;
                default:
                    onAdFinished("showAds switch default");
                    break;
            }

            // These run as soon as showing is requested, before any dismissal; clearing
            // adsDaVedere lets the next loadAds apply the counter rule again. Nothing is saved
            // here, so the change is persisted by the next saveData.
            adInProgress = false;
            lastSeedConInterstitialVisualizzato = seedSmazzata;
            adsDaVedere = false;

            DebugLog.logInfo("AdsProviderManagerPlus showAds providerAds: " + adsProvider + " fine.");
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception AdsProviderManagerPlus showAds");
            ex.printStackTrace();
            adInProgress = false;
        }
    }

    /**
     * Asynchronous: the result arrives in a callback and is kept in mInterstitialGoogleAd, which
     * the next loadAds or showGoogleAd reads.
     */
    private void loadGoogleAd() {
        try {
            adsProvider = 0;
            // Consent flag lives in a separate localPreferences file; when absent it defaults to
            // false, giving non-personalized ads.
            boolean personalizedAds = CustomApplication.getAppContext().getSharedPreferences("localPreferences", 0).getBoolean("adsPersonalizedSettingFlag", false);
            AdRequest adRequest;
            if (personalizedAds) {
                adRequest = new AdRequest.Builder().build();
                DebugLog.logInfo("AdsProviderManagerPlus loadAdsGoogle ads personalizzati");
            } else {
                DebugLog.logInfo("AdsProviderManagerPlus loadAdsGoogle ads non personalizzati");
                Bundle extras = new Bundle();
                // The npa=1 network extra passed through AdMobAdapter asks Google for
                // non-personalized ads.
                extras.putString("npa", "1");
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = builder.build();
            }

            String adUnitId = CustomApplication.getAppContext().getResources().getString(R.string.googleAdUnitId);
            InterstitialAd.load(CustomApplication.getMainActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // adInProgress is left set; the following showAds finds no ad, clears it and
                    // resumes the UI.
                    DebugLog.logInfo("AdsProviderManagerPlus loadAdsGoogle onAdFailedToLoad" + adError.getMessage());
                    mInterstitialGoogleAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    adsProvider = 0;
                    mInterstitialGoogleAd = interstitialAd;
                    DebugLog.logInfo("AdsProviderManagerPlus loadAdsGoogle onAdLoaded");
                }
            });
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception AdsProviderManagerPlus loadAdsGoogle");
            ex.printStackTrace();
            adInProgress = false;
        }
    }

    /**
     * Callbacks are attached before show so each outcome updates state: dismissal resumes the UI,
     * a show failure is left to the fallback timer, and a successful show cancels that timer.
     */
    private void showGoogleAd(String seedSmazzataDaVisualizzare) {
        try {
            if (mInterstitialGoogleAd != null) {
                mInterstitialGoogleAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        DebugLog.logInfo("AdsProviderManagerPlus showAdsGoogle onAdDismissedFullScreenContent");
                        adInProgress = false;
                        adsProvider = -1;
                        saveData();
                        onAdFinished("showAdsGoogle onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        DebugLog.logInfo("AdsProviderManagerPlus showAdsGoogle onAdFailedToShowFullScreenContent");
                        adInProgress = false;
                        mInterstitialGoogleAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialGoogleAd = null;
                        if (controlloAdsCountDownTimer != null)
                            controlloAdsCountDownTimer.cancel();

                        lastViewProvider = 0;
                        adsProvider = -1;
                        Log.d("Elnetia", "The ad was shown.");
                    }
                });

                lastSeedConInterstitialVisualizzato = seedSmazzataDaVisualizzare;

                // Music is paused before the ad; with no activity it is paused directly through
                // the music manager.
                if (CustomApplication.getMainActivity() != null)
                    CustomApplication.getMainActivity().playBackgroundMusic(false, false);
                else
                    BackgroundMusicManager.getInstance().setMusicPlaying(false);

                mInterstitialGoogleAd.show(CustomApplication.getMainActivity());
            } else {
                // Load not finished yet: the counter is bumped, e.g. from 1 to 2, so the next
                // loadAds after showAds picks provider 0 again instead of waiting another deal.
                DebugLog.logInfo("AdsProviderManagerPlus showAdsGoogle mInterstitialGoogleAd == null? " + (mInterstitialGoogleAd == null));
                adInProgress = false;
                contSmazzateAdsVideo++;
                onAdFinished("showAdsGoogle fallito");
            }
        } catch (Exception ex) {
            // Any failure releases the in-progress flag and resumes the UI so the game is not left
            // waiting.
            Log.e("Elnetia", "Exception AdsProviderManagerPlus showAdsGoogle");
            ex.printStackTrace();
            DebugLog.logInfo("Exception AdsProviderManagerPlus showAdsGoogle");
            adInProgress = false;
            onAdFinished("showAdsGoogle Exception");
        }
    }

}
