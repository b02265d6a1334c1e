/*
 * Supplies animation durations in milliseconds through one shared instance. Deal and move return
 * fixed values. Flip, card and table durations are worked out from a speed that comes from the
 * game state or the settings. Each getter first forces the system animator duration scale to 1, so
 * the value returned is the length that actually plays.
 */
package app.elnetia.state;

import android.animation.ValueAnimator;

import app.board.DebugLog;
import it.dt.elnetia.ui.SettingsActivity;

public class AnimationConfig {

    private static AnimationConfig instance;
    private int cardAnimDuration  = 325;
    private int tableAnimDuration = 325;
    private int moveAnimDuration  = 250;
    private int dealAnimDuration  = 350;
    private int flipAnimDuration  = 325;

    public static synchronized AnimationConfig getInstance(){
        if (instance == null)
            instance = new AnimationConfig();
        return instance;
    }

    /**
     * Uses the fixed multiplayer value of 50 when the game state flag "inizio_partita_multiplayer"
     * is set, otherwise the speed from SettingsActivity.
     */
    private int computeDelay() {
        int speed;
        if (StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer"))
            speed = getMultiplayerDelay();
        else speed = SettingsActivity.speed;
        return speed;
    }

    public int getDealDuration() {
        resetAnimationScale();
        return dealAnimDuration;
    }

    public int getMultiplayerDelay() {
        return 50;
    }

    public int getMoveDuration() {
        resetAnimationScale();
        return moveAnimDuration;
    }

    // più alta è la velocità, più breve è l'animazione (da 450 a 200 ms)
    public int getFlipDuration() {
        resetAnimationScale();
        int speed = computeDelay();
        // Worked example: speed 50 gives (100-50)*250/100+200 = 125+200 = 325 ms, speed 0 gives
        // 450 and speed 100 gives 200.
        flipAnimDuration = (100 - speed) * 250 / 100 + 200;
        return flipAnimDuration;
    }

    public int getCardDuration() {
        resetAnimationScale();
        int speed = computeDelay();
        // Uses the same formula as the flip duration, so card and flip always return the same
        // length for one speed; the result overwrites the field's starting 325.
        cardAnimDuration = (100 - speed) * 250 / 100 + 200;
        return cardAnimDuration;
    }

    public int getTableDuration() {
        resetAnimationScale();
        int speed = computeDelay();
        tableAnimDuration = (100 - speed) * 250 / 100 + 200;
        return tableAnimDuration;
    }

    public void resetAnimationScale(){
        try {
            // The static setDurationScale is looked up by reflection and invoked with a null
            // receiver; if the lookup or call throws, the throwable is logged and the callers
            // still return their duration.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1.0f);
        } catch (Throwable t) {
            DebugLog.logInfo("AnimationTimeManager Exception setAnimatorDurationScaleDiSistema");
            t.printStackTrace();
        }
    }

}
