/*
 * Rebuilds the game from saved JSON strings by handing them to StateGameManager, with extra steps
 * when the app is opening. On opening it first waits until BitmapManager reports the bitmaps
 * loaded and resets the animation scale, so both are done before the state is restored. After the
 * restore, if a context is given, it reloads the level points history from the restored state and
 * starts the statistics. Any exception outside the inner history block is logged and skips the
 * steps that follow it.
 */
package app.elnetia.state;

import android.content.Context;
import android.util.Log;

import app.board.BitmapManager;
import app.board.DebugLog;

public class GameStateRestorer {

    private static GameStateRestorer instance;

    private GameStateRestorer() {}

    public static synchronized GameStateRestorer getInstance() {
        if (instance == null) {
            instance = new GameStateRestorer();
        }
        return instance;
    }

    /**
     * The five JSON strings go through unchanged to StateGameManager; openApp alone decides the
     * bitmap wait, the scale reset, the history reload and the statistics steps.
     */
    public synchronized void restoreGameState(Context context, boolean openApp, String topCardsJson, String bottomCardsJson, String stringValuesJson, String boolValuesJson, String intValuesJson) {
        try {
            DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco openAppBool: " + openApp);
            if (openApp == true) {
                // Spins on the calling thread until loadBitmaps returns true, with no limit on
                // attempts.
                while (BitmapManager.loadBitmaps() == false) {
                    DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco whil ");
                }
            }
            DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco dopo il while 1");
            if (openApp == true) {AnimationConfig.getInstance().resetAnimationScale();}
            DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco dopo il while 2");
            // This must come before the history reload below, because that reads
            // "storico_livello_punti_guadagnati" from the state this call rebuilds.
            StateGameManager.getInstance().restoreGameState(topCardsJson, bottomCardsJson, stringValuesJson, boolValuesJson, intValuesJson);
            DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco dopo il while 3");
            if (openApp && context != null) {
                // A failure in the level history is only logged; the statistics still run.
                try {
                    DebugLog.logInfo("RipristinoStatoDiGioco setPuntiGuadagnati LIVELLO_PUNTI_GUADAGNATI: " + StateGameManager.getInstance().getStateGame().getStringValue("storico_livello_punti_guadagnati"));
                    // GameSettings splits the history string into per-user points and refreshes
                    // the profile UI; a null or empty string leaves its map untouched.
                    GameSettings.getInstance().creaHashMapStoricoPuntiGuadagnatiUtentiApp(StateGameManager.getInstance().getStateGame().getStringValue("storico_livello_punti_guadagnati"));
                }
                catch (Exception e) {
                    DebugLog.logInfo("RipristinoStatoDiGioco setPuntiGuadagnati errore");
                    Log.d("Elnetia", "Errore RipristinoStatoDiGioco ripristinoStatoDiGioco 1: " + e.getMessage());
                }
                // Saving the statistics and updating today's happen only when opening the app with
                // a non-null context.
                StatisticsManager.getInstance().initStatistics(context, StateGameManager.getInstance().getStateGame());
                StatisticsManager.getInstance().resetTodayIfNeeded(context);
            }
            DebugLog.logInfo("RipristinoStatoDiGioco ripristinoStatoDiGioco dopo il while 4");
        } catch (Exception e) {
            Log.d("Elnetia", "Errore RipristinoStatoDiGioco ripristinoStatoDiGioco: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
