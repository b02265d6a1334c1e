/*
 * Keeps match statistics in the "statistics" shared preferences, each figure once for the current
 * day and once for all time, as integer keys. initStatistics imports the GameState values once;
 * updateStatistics records one finished match and first calls resetTodayIfNeeded, so the day's
 * counters restart when the calendar date changes. getStatisticsToString and
 * loadStatisticsFromString turn the same keys into and out of "key=value;key=value" text. After a
 * local change, the text is sent to GoogleGameManager when an account is signed in. The b_enabled
 * flag stops loadStatisticsFromString from applying a second string until setEnabled(false) is
 * called.
 */
package app.elnetia.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.CustomApplication;

import java.util.Calendar;

public class StatisticsManager {
    /**
     * Created lazily by getInstance and then shared by every caller; the class keeps no statistics
     * itself, only the load guard below.
     */
    private static StatisticsManager sStatisticsManager = null;
    /**
     * Set to true only at the end of a successful loadStatisticsFromString, which returns at once
     * while it is true; apart from that, only setEnabled changes it.
     */
    private boolean	b_enabled = false;



    /**
     * Private, so the only instance is the one getInstance hands out.
     */
    private StatisticsManager() {

    }

    /**
     * Synchronized, so two threads that arrive before the instance exists cannot each create one.
     */
    public synchronized static StatisticsManager getInstance() {
        if (sStatisticsManager == null) {
            sStatisticsManager = new StatisticsManager();
        }
        return sStatisticsManager;
    }

    /**
     * One-time import of the values held in GameState's statistics store into the "statistics"
     * preferences. The create flag is written in the same commit as the values, so a later call
     * returns at once and the store is never imported twice. The store is cleared only after the
     * commit succeeded.
     */
    public void initStatistics(Context ctx, StateGameManager.GameState stats) {
        // A null context or store does nothing and leaves the create flag unset, so a later call
        // with real arguments still imports.
        if(ctx == null) {
            return;
        }
        if(stats == null) {
            return;
        }
        try {
            SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            boolean statisticsCreateFlag = sh.getBoolean("statistics_create_flag", false);
            // The flag is also set by resetAllStatistics, which means a reset blocks any later
            // import of the GameState values.
            if(statisticsCreateFlag) return;
            Editor editor = sh.edit();
            // Each preference key is read from the GameState under the same name. No value is
            // written until commit, so an exception while reading leaves the flag false and a
            // later call tries again.
            editor.putInt("stat_today_day_of_month_reference", stats.getIntValue("stat_today_day_of_month_reference")).
                    putInt("stat_today_month_reference", stats.getIntValue("stat_today_month_reference")).
                    putInt("stat_today_year_reference", stats.getIntValue("stat_today_year_reference")).
                    putInt("stat_today_match", stats.getIntValue("stat_today_match")).
                    putInt("stat_today_match_winner", stats.getIntValue("stat_today_match_winner")).
                    putInt("stat_today_match_lose", stats.getIntValue("stat_today_match_lose")).
                    putInt("stat_today_match_pareggio", stats.getIntValue("stat_today_match_pareggio")).
                    putInt("stat_today_match_win_percent", stats.getIntValue("stat_today_match_win_percent")).
                    putInt("stat_today_match_lose_percent", stats.getIntValue("stat_today_match_lose_percent")).
                    putInt("stat_today_match_pareggio_percent", stats.getIntValue("stat_today_match_pareggio_percent")).
                    putInt("stat_today_serie_corrente", stats.getIntValue("stat_today_serie_corrente")).
                    putInt("stat_today_max_serie_positiva", stats.getIntValue("stat_today_max_serie_positiva")).
                    putInt("stat_today_max_serie_negativa", stats.getIntValue("stat_today_max_serie_negativa")).
                    putInt("stat_today_max_punti_fatti", stats.getIntValue("stat_today_max_punti_fatti")).
                    putInt("stat_today_min_punti_fatti", stats.getIntValue("stat_today_min_punti_fatti")).
                    putInt("stat_general_match", stats.getIntValue("stat_general_match")).
                    putInt("stat_general_match_winner", stats.getIntValue("stat_general_match_winner")).
                    putInt("stat_general_match_lose", stats.getIntValue("stat_general_match_lose")).
                    putInt("stat_general_match_pareggio", stats.getIntValue("stat_general_match_pareggio")).
                    putInt("stat_general_match_win_percent", stats.getIntValue("stat_general_match_win_percent")).
                    putInt("stat_general_match_lose_percent", stats.getIntValue("stat_general_match_lose_percent")).
                    putInt("stat_general_match_pareggio_percent", stats.getIntValue("stat_general_match_pareggio_percent")).
                    putInt("stat_general_serie_corrente", stats.getIntValue("stat_general_serie_corrente")).
                    putInt("stat_general_max_serie_positiva", stats.getIntValue("stat_general_max_serie_positiva")).
                    putInt("stat_general_max_serie_negativa", stats.getIntValue("stat_general_max_serie_negativa")).
                    putInt("stat_general_max_punti_fatti", stats.getIntValue("stat_general_max_punti_fatti")).
                    putInt("stat_general_min_punti_fatti", stats.getIntValue("stat_general_min_punti_fatti")).
                    putBoolean("statistics_create_flag", true).
                    commit();
            // Runs after commit() regardless of its boolean result, which is not checked.
            stats.clearStatistics();
            return;
        }
        catch(Exception e) {
            // Failures are only printed; the caller gets no result either way.
            e.printStackTrace();
        }
    }

    /**
     * Writes each "key=value" pair of the text into the statistics store as an int. Any key name
     * is accepted, not only the ones this class uses.
     */
    public void loadStatisticsFromString(Context ctx, String statisticsString) {
        try {
            DebugLog.logInfo("StatisticsManager createStatistics statisticsString: " + statisticsString);
            // Once a string has been applied, later calls are ignored until setEnabled(false).
            if(isEnabled()) return;
            if(ctx == null) return;
            if(statisticsString == null) return;
            if(statisticsString.equals("")) return;
            SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            String[] tmp = null ;
            // Pairs are separated by ';' with no escaping, so keys and values cannot contain ';'
            // or '='.
            tmp = statisticsString.split(";");
            int i=0;
            Editor ed = sh.edit();
            for(i=0; i<tmp.length; i++) {
                if(tmp[i] == null) continue;
                // Malformed pairs are skipped one by one. For "a=1;b;c=2=3;d=" only "a=1" is
                // stored: "b" has no '=', "c=2=3" splits into three parts, and "d=" splits into
                // just ["d"] because split drops trailing empty strings.
                if(!tmp[i].contains("=")) continue;
                String[] param = tmp[i].split("=");
                if(param.length != 2) continue;
                // A value that is not an int throws NumberFormatException, which jumps to the
                // catch before commit. Nothing from the string is stored and the enabled flag
                // stays false.
                ed.putInt(param[0],Integer.parseInt(param[1]));
            }
            ed.commit();
            // The loaded day counters may belong to an earlier date; this zeroes them and stores
            // today's date when the loaded reference date differs from the current one.
            resetTodayIfNeeded(ctx);
            // The UI is refreshed only if a main activity is registered; otherwise the new values
            // show up the next time it reads them.
            if(CustomApplication.getMainActivity() != null) {
                CustomApplication.getMainActivity().refreshStatistics();
            }
            // Reached only after commit and the rollover check, so a failed load can be retried.
            this.setEnabled(true);
            return;
        }
        catch(Exception e) {
            Log.e("Elnetia", "Exception StatisticsManager getStatisticsToString");
            e.printStackTrace();
        }
    }

    /**
     * Builds the text that loadStatisticsFromString parses, always with the same keys in the same
     * order. The create flag is not included.
     */
    public String getStatisticsToString(Context ctx) {
        // With a null context the result is "". If a read throws partway through, the pairs built
        // so far are returned.
        String statisticsString = "";
        if(ctx == null) return statisticsString;
        try {
            SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if(sh == null) return statisticsString;

            // Missing keys come out as 0. For example, the text starts
            // "stat_today_day_of_month_reference=14;stat_today_month_reference=2;..." with the
            // month kept as Calendar's zero-based value.
            statisticsString = "stat_today_day_of_month_reference=" + sh.getInt("stat_today_day_of_month_reference", 0);
            statisticsString += ";stat_today_month_reference=" + sh.getInt("stat_today_month_reference", 0);
            statisticsString += ";stat_today_year_reference=" + sh.getInt("stat_today_year_reference", 0);
            statisticsString += ";stat_today_match=" + sh.getInt("stat_today_match", 0);
            statisticsString += ";stat_today_match_winner=" + sh.getInt("stat_today_match_winner", 0);
            statisticsString += ";stat_today_match_lose=" + sh.getInt("stat_today_match_lose", 0);
            statisticsString += ";stat_today_match_pareggio=" + sh.getInt("stat_today_match_pareggio", 0);
            statisticsString += ";stat_today_match_win_percent=" + sh.getInt("stat_today_match_win_percent", 0);
            statisticsString += ";stat_today_match_lose_percent=" + sh.getInt("stat_today_match_lose_percent", 0);
            statisticsString += ";stat_today_match_pareggio_percent=" + sh.getInt("stat_today_match_pareggio_percent", 0);
            statisticsString += ";stat_today_serie_corrente=" + sh.getInt("stat_today_serie_corrente", 0);
            statisticsString += ";stat_today_max_serie_positiva=" + sh.getInt("stat_today_max_serie_positiva", 0);
            statisticsString += ";stat_today_max_serie_negativa=" + sh.getInt("stat_today_max_serie_negativa", 0);
            statisticsString += ";stat_today_max_punti_fatti=" + sh.getInt("stat_today_max_punti_fatti", 0);
            statisticsString += ";stat_today_min_punti_fatti=" + sh.getInt("stat_today_min_punti_fatti", 0);
            statisticsString += ";stat_general_match=" + sh.getInt("stat_general_match", 0);
            statisticsString += ";stat_general_match_winner=" + sh.getInt("stat_general_match_winner", 0);
            statisticsString += ";stat_general_match_lose=" + sh.getInt("stat_general_match_lose", 0);
            statisticsString += ";stat_general_match_pareggio=" + sh.getInt("stat_general_match_pareggio", 0);
            statisticsString += ";stat_general_match_win_percent=" + sh.getInt("stat_general_match_win_percent", 0);
            statisticsString += ";stat_general_match_lose_percent=" + sh.getInt("stat_general_match_lose_percent", 0);
            statisticsString += ";stat_general_match_pareggio_percent=" + sh.getInt("stat_general_match_pareggio_percent", 0);
            statisticsString += ";stat_general_serie_corrente=" + sh.getInt("stat_general_serie_corrente", 0);
            statisticsString += ";stat_general_max_serie_positiva=" + sh.getInt("stat_general_max_serie_positiva", 0);
            statisticsString += ";stat_general_max_serie_negativa=" + sh.getInt("stat_general_max_serie_negativa", 0);
            statisticsString += ";stat_general_max_punti_fatti=" + sh.getInt("stat_general_max_punti_fatti", 0);
            statisticsString += ";stat_general_min_punti_fatti=" + sh.getInt("stat_general_min_punti_fatti", 0);
        }
        catch(Exception e) {
            Log.e("Elnetia", "Exception StatisticsManager getStatisticsToString");
            e.printStackTrace();
        }
        DebugLog.logInfo("StatisticsManager getStatisticsToString: " + statisticsString);
        return statisticsString;
    }


    /**
     * Reports the guard that loadStatisticsFromString checks.
     */
    public boolean isEnabled() {
        return b_enabled;
    }

    /**
     * Zeroes every statistic and then pushes the zeroed text to the signed-in account, so the
     * remote copy matches.
     */
    public void resetAllStatistics(Context ctx) {
        if(ctx == null) return ;
        try {
            SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if(sh == null) return ;
            Editor editor = sh.edit();
            // All reference-date fields become 0, which resetTodayIfNeeded treats as never set, so
            // the next call stores the current date. The create flag is set to true so
            // initStatistics will not later copy old GameState values back.
            editor.putInt("stat_today_day_of_month_reference", 0).
                    putInt("stat_today_month_reference", 0).
                    putInt("stat_today_year_reference", 0).
                    putInt("stat_today_match", 0).
                    putInt("stat_today_match_winner", 0).
                    putInt("stat_today_match_lose", 0).
                    putInt("stat_today_match_pareggio", 0).
                    putInt("stat_today_match_win_percent", 0).
                    putInt("stat_today_match_lose_percent", 0).
                    putInt("stat_today_match_pareggio_percent", 0).
                    putInt("stat_today_serie_corrente", 0).
                    putInt("stat_today_max_serie_positiva", 0).
                    putInt("stat_today_max_serie_negativa", 0).
                    putInt("stat_today_max_punti_fatti", 0).
                    putInt("stat_today_min_punti_fatti", 0).
                    putInt("stat_general_match", 0).
                    putInt("stat_general_match_winner", 0).
                    putInt("stat_general_match_lose", 0).
                    putInt("stat_general_match_pareggio", 0).
                    putInt("stat_general_match_win_percent", 0).
                    putInt("stat_general_match_lose_percent", 0).
                    putInt("stat_general_match_pareggio_percent", 0).
                    putInt("stat_general_serie_corrente", 0).
                    putInt("stat_general_max_serie_positiva", 0).
                    putInt("stat_general_max_serie_negativa", 0).
                    putInt("stat_general_max_punti_fatti", 0).
                    putInt("stat_general_min_punti_fatti", 0).
                    putBoolean("statistics_create_flag", true).
                    commit();

            // The GameState statistics are cleared too, so both stores agree after a reset.
            StateGameManager.getInstance().getStateGame().clearStatistics();

            DebugLog.logInfo("StatisticsManager resetAllStatistics CustomApplication.getMainActivity() != null? " + (CustomApplication.getMainActivity() != null ? true : false));

            if(CustomApplication.getMainActivity() != null) {
                CustomApplication.getMainActivity().refreshStatistics();
            }

            // The upload has its own try, so a failed upload is only logged with this method's
            // message.
            if(GoogleGameManager.getInstance().hasSignedInAccount()) {
                try {
                    GoogleGameManager.getInstance().saveStatisticsGame(getStatisticsToString(ctx).getBytes(), "Statistiche di gioco");
                }
                catch(Exception e) {
                    Log.e("Elnetia", "Exception StatisticsManager resetAllStatistics");
                    e.printStackTrace();
                }
            }
            return ;
        }
        catch(Exception e) {
            Log.e("Elnetia", "Exception StatisticsManager resetAllStatistics");
            e.printStackTrace();
        }
    }


    /**
     * Returns true when it has just zeroed the day counters and stored the current date as the new
     * reference, and false when the stored date is today, the context or store is null, or an
     * error occurs.
     */
    public boolean resetTodayIfNeeded(Context ctx) {
        if(ctx == null) return false;
        try {
            SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if(sh == null) return false;

            // Missing keys read as 0, and all three being 0 is the never-set case tested below.
            int day = sh.getInt("stat_today_day_of_month_reference", 0);
            int month = sh.getInt("stat_today_month_reference", 0);
            int year = sh.getInt("stat_today_year_reference", 0);

            // calendar holds the current moment; today is a second copy whose date fields are
            // replaced by the stored ones.
            Calendar calendar = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            // The month is stored from Calendar.MONTH and passed back to set in the same
            // zero-based form, so a stored date rebuilds exactly.
            today.set(year, month, day);
            // No stored date yet: fall through and write the current date as the first reference.
            if((day == 0) && (month == 0) && (year ==0 )) {
                // Reset PRIMA volta oppure quando i campi non esistono !
            } else {
                // Only day, month and year are compared, so the time of day does not matter. The
                // counters roll over on the first call after midnight, not 24 hours after the last
                // reset.
                if((today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) &&
                        (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) &&
                        (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
                    // STESSO GIORNO
                    return false;
                }
            }

            // Only the day's keys are touched; the all-time figures stay as they are.
            Editor editor = sh.edit();
            editor.putInt("stat_today_day_of_month_reference", calendar.get(Calendar.DAY_OF_MONTH));
            editor.putInt("stat_today_month_reference", calendar.get(Calendar.MONTH));
            editor.putInt("stat_today_year_reference", calendar.get(Calendar.YEAR));
            editor.putInt("stat_today_match", 0);
            editor.putInt("stat_today_match_winner", 0);
            editor.putInt("stat_today_match_win_percent", 0);
            editor.putInt("stat_today_match_lose", 0);
            editor.putInt("stat_today_match_lose_percent", 0);
            editor.putInt("stat_today_match_pareggio", 0);
            editor.putInt("stat_today_match_pareggio_percent", 0);
            editor.putInt("stat_today_serie_corrente", 0);
            editor.putInt("stat_today_max_serie_positiva", 0);
            editor.putInt("stat_today_max_serie_negativa", 0);
            editor.putInt("stat_today_max_punti_fatti", 0);
            editor.putInt("stat_today_min_punti_fatti", 0);
            editor.commit();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passing false lets one more loadStatisticsFromString call take effect.
     */
    public void setEnabled(boolean enable) {
        b_enabled = enable;
    }

    /**
     * Records one finished match from the player's score and the opponent's. It updates counts,
     * percentages, streaks and score extremes for the day and for all time in one commit, then
     * uploads the result.
     */
    public void updateStatistics(Context ctx,int p_score, int opponent_score) {
        if(ctx == null) return;
        try {
             SharedPreferences sh = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if(sh == null) return;
            // Must run before the reads below. Because commit updates the shared in-memory
            // preferences, the first match of a new day reads zeroed day counters instead of
            // adding to yesterday's.
            resetTodayIfNeeded(ctx);
            int today_match = sh.getInt("stat_today_match", 0);
            // The counts include this match, so each divisor below is at least 1 and never zero.
            today_match++;
            int today_match_winner = sh.getInt("stat_today_match_winner", 0);
            int today_match_lose = sh.getInt("stat_today_match_lose", 0);
            int today_match_pareggio = sh.getInt("stat_today_match_pareggio", 0);
            int general_match = sh.getInt("stat_general_match", 0);
            general_match++;
            int general_match_winner = sh.getInt("stat_general_match_winner", 0);
            int general_match_lose = sh.getInt("stat_general_match_lose", 0);
            int general_match_pareggio = sh.getInt("stat_general_match_pareggio", 0);
            Editor editor = sh.edit();
            editor.putInt("stat_today_match", today_match);
            editor.putInt("stat_general_match", general_match);
            // A higher score is a win, an equal score is a draw, and a lower one is a loss.
            if(p_score > opponent_score) {
                 today_match_winner++;
                general_match_winner++;
                editor.putInt("stat_today_match_winner", today_match_winner);
                editor.putInt("stat_general_match_winner", general_match_winner);
            }
            else if(p_score == opponent_score) {
                 today_match_pareggio++;
                general_match_pareggio++;
                editor.putInt("stat_today_match_pareggio", today_match_pareggio);
                editor.putInt("stat_general_match_pareggio", general_match_pareggio);
            }
            else  {
                // The loss totals are written directly; the local loss variables are not used
                // again because the loss percentage is derived from the other two.
                editor.putInt("stat_today_match_lose", today_match_lose + 1);
                editor.putInt("stat_general_match_lose", general_match_lose + 1);
            }
            // For example, 4 matches today with 3 wins gives 3 / 4 = 0.75, and Math.round(75.0) =
            // 75.
            float last_today_match = (float) today_match;
            float percent_today_match_winner =  (float) today_match_winner / last_today_match;
            int percent_today_match_winner_int = Math.round(percent_today_match_winner * 100.0f);
            float percent_today_match_pareggio =  (float) today_match_pareggio / last_today_match;
            int percent_today_match_pareggio_int = Math.round(percent_today_match_pareggio * 100.0f);
            // The draw percentage is capped at what the wins leave, and the loss percentage is
            // whatever remains after wins and draws, so the three values always add up to 100 and
            // none is negative. For example, with 3 matches, 1 win and 1 draw: the win is 33, the
            // draw is 33 and the loss is 100 - 33 - 33 = 34; with 8 matches, 3 wins and 5 draws:
            // the win is 38, the draw 62 (not 63) and the loss 0.
            percent_today_match_pareggio_int = Math.min(percent_today_match_pareggio_int, 100 - percent_today_match_winner_int);
            int percent_today_match_lose_int = 100 - percent_today_match_winner_int - percent_today_match_pareggio_int;
            editor.putInt("stat_today_match_win_percent", percent_today_match_winner_int);
            editor.putInt("stat_today_match_pareggio_percent", percent_today_match_pareggio_int);
            editor.putInt("stat_today_match_lose_percent", percent_today_match_lose_int);

            // The same calculation and cap as for the day, applied to the all-time counts.
            float last_general_match = (float) general_match;
            float percent_general_match_winner =  (float) general_match_winner / last_general_match;
            int percent_general_match_winner_int = Math.round(percent_general_match_winner * 100.0f);
            float percent_general_match_pareggio =  (float) general_match_pareggio / last_general_match;
            int percent_general_match_pareggio_int = Math.round(percent_general_match_pareggio * 100.0f);
            percent_general_match_pareggio_int = Math.min(percent_general_match_pareggio_int, 100 - percent_general_match_winner_int);
            int percent_general_match_lose_int = 100 - percent_general_match_winner_int - percent_general_match_pareggio_int;
            editor.putInt("stat_general_match_win_percent", percent_general_match_winner_int);
            editor.putInt("stat_general_match_pareggio_percent", percent_general_match_pareggio_int);
            editor.putInt("stat_general_match_lose_percent", percent_general_match_lose_int);

            // A draw continues or starts a positive streak, the same as a win. Positive values
            // count consecutive non-losses, and negative values count consecutive losses.
            if((p_score >= opponent_score)) {
                int today_serie_corrente = sh.getInt("stat_today_serie_corrente", 0);
                // Any loss streak (zero or negative) is replaced by 1. For example, a streak of -3
                // followed by a win becomes 1, and 4 followed by a draw becomes 5.
                if(today_serie_corrente > 0) {
                    today_serie_corrente++;
                    editor.putInt("stat_today_serie_corrente", today_serie_corrente);
                }  else {
                    editor.putInt("stat_today_serie_corrente", 1);
                    today_serie_corrente = 1;
                }
                int general_serie_corrente = sh.getInt("stat_general_serie_corrente", 0);
                if(general_serie_corrente > 0) {
                    general_serie_corrente++;
                    editor.putInt("stat_general_serie_corrente", general_serie_corrente);
                }  else {
                    editor.putInt("stat_general_serie_corrente", 1);
                    general_serie_corrente = 1;
                }
                // The stored maximum still holds the value from before this match, because edits
                // are not visible through sh until commit.
                if(today_serie_corrente > sh.getInt("stat_today_max_serie_positiva", 0)) {
                    editor.putInt("stat_today_max_serie_positiva", today_serie_corrente);
                }
                if(general_serie_corrente > sh.getInt("stat_general_max_serie_positiva", 0)) {
                    editor.putInt("stat_general_max_serie_positiva", general_serie_corrente);
                }
            } else {
                // A loss after a positive streak restarts at -1; for example, -2 followed by
                // another loss becomes -3.
                int today_serie_corrente = sh.getInt("stat_today_serie_corrente", 0);
                if(today_serie_corrente < 0) {
                    today_serie_corrente--;
                    editor.putInt("stat_today_serie_corrente", today_serie_corrente);
                }  else {
                    editor.putInt("stat_today_serie_corrente", -1);
                    today_serie_corrente = -1;
                }
                int general_serie_corrente = sh.getInt("stat_general_serie_corrente", 0);
                if(general_serie_corrente < 0) {
                    general_serie_corrente--;
                } else {
                    general_serie_corrente = -1;
                }
                editor.putInt("stat_general_serie_corrente", general_serie_corrente);
                // The longest loss streak is kept as its most negative value, so a smaller value
                // means a longer streak.
                if(today_serie_corrente < sh.getInt("stat_today_max_serie_negativa", 0)) {
                    editor.putInt("stat_today_max_serie_negativa", today_serie_corrente);
                }
                if(general_serie_corrente < sh.getInt("stat_general_max_serie_negativa", 0)) {
                    editor.putInt("stat_general_max_serie_negativa", general_serie_corrente);
                }
            }
            // A score of 0 or less never updates the extremes. A stored minimum of 0 means unset,
            // so the first positive score sets it; for example, 0 then 12 gives 12, and a later 9
            // gives 9.
            if((p_score > 0)) {
                if(sh.getInt("stat_today_max_punti_fatti", 0) < p_score) {
                    editor.putInt("stat_today_max_punti_fatti", p_score);
                }
                if((sh.getInt("stat_today_min_punti_fatti", 0) == 0) || (sh.getInt("stat_today_min_punti_fatti", 0) > p_score)) {
                    editor.putInt("stat_today_min_punti_fatti", p_score);
                }
                if(sh.getInt("stat_general_max_punti_fatti", 0) < p_score) {
                    editor.putInt("stat_general_max_punti_fatti", p_score);
                }
                if((sh.getInt("stat_general_min_punti_fatti", 0) == 0) || (sh.getInt("stat_general_min_punti_fatti", 0) > p_score)) {
                    editor.putInt("stat_general_min_punti_fatti", p_score);
                }
            }

            // A single commit writes every change from this method, so a reader never sees the
            // counts without the matching percentages.
            editor.commit();
            // The upload comes after the commit, so getStatisticsToString already includes this
            // match.
            if(GoogleGameManager.getInstance().hasSignedInAccount()) {
                try {
                    GoogleGameManager.getInstance().saveStatisticsGame(getStatisticsToString(ctx).getBytes(), "Statistiche di gioco");
                }
                catch(Exception e) {
                    Log.e("Elnetia", "Exception StatisticsManager updateStatistics");
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e) {
            // An error before commit means none of this match's changes are stored.
            e.printStackTrace();
        }
    }
}
