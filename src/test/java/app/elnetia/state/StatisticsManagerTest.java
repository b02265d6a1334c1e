/*
 * Checks the per-game statistics written to the "statistics" preferences: each result updates a
 * "today" and a "general" block of counters, percentages, streaks and point extremes. Results are
 * fed through updateStatistics and then read back straight from the preferences. A date stored in
 * the today block decides whether today's counts carry on or start again. A reset must set every
 * "stat_" key to 0 and raise the creation flag.
 */
package app.elnetia.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

/**
 * The "statistics" preferences as the summary screen updates them after each game
 * (StatisticsManager.updateStatistics with the user's and the phone's points) and as the reset
 * dialog clears them (resetAllStatistics).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    /**
     * The Robolectric application context, so the preferences read here are the same ones
     * StatisticsManager writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("statistics", 0);
    private final StatisticsManager statistics = StatisticsManager.getInstance();

    /**
     * The default of -9 makes a key that was never written fail the check instead of passing as 0.
     */
    private void assertCounts(String block, int matches, int won, int lost, int drawn,
                              int winPercent, int losePercent, int drawPercent, int streak) {
        String p = "stat_" + block + "_";
        assertEquals(block + " matches", matches, prefs.getInt(p + "match", -9));
        assertEquals(block + " won", won, prefs.getInt(p + "match_winner", -9));
        assertEquals(block + " lost", lost, prefs.getInt(p + "match_lose", -9));
        assertEquals(block + " drawn", drawn, prefs.getInt(p + "match_pareggio", -9));
        assertEquals(block + " win %", winPercent, prefs.getInt(p + "match_win_percent", -9));
        assertEquals(block + " lose %", losePercent, prefs.getInt(p + "match_lose_percent", -9));
        assertEquals(block + " draw %", drawPercent, prefs.getInt(p + "match_pareggio_percent", -9));
        assertEquals(block + " streak", streak, prefs.getInt(p + "serie_corrente", -9));
    }

    @Test
    public void gamesAreCountedByResultAndReset() {
        // Resetting first gives every counter a known zero start.
        statistics.resetAllStatistics(context);

        statistics.updateStatistics(context, 75, 45);
        for (String block : new String[]{"today", "general"}) {
            assertCounts(block, 1, 1, 0, 0, 100, 0, 0, 1);
        }
        statistics.updateStatistics(context, 40, 80);
        for (String block : new String[]{"today", "general"}) {
            // A loss right after a win turns the streak negative, to -1, instead of only ending
            // it.
            assertCounts(block, 2, 1, 1, 0, 50, 50, 0, -1);
            assertEquals(-1, prefs.getInt("stat_" + block + "_max_serie_negativa", -9));
        }
        statistics.updateStatistics(context, 60, 60);
        for (String block : new String[]{"today", "general"}) {
            // One game of each result is 33.3% each: wins and draws get 33, and losses take 34 so
            // the three add up to 100.
            assertCounts(block, 3, 1, 1, 1, 33, 34, 33, 1);
            assertEquals(1, prefs.getInt("stat_" + block + "_max_serie_positiva", -9));
            assertEquals(75, prefs.getInt("stat_" + block + "_max_punti_fatti", -9));
            assertEquals(40, prefs.getInt("stat_" + block + "_min_punti_fatti", -9));
        }

        // a game on a later day starts today's block again and adds to the general one
        Calendar yesterday = Calendar.getInstance();
        // Storing yesterday's date as the today block's reference makes the next update see a new
        // day.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        prefs.edit().putInt("stat_today_day_of_month_reference", yesterday.get(Calendar.DAY_OF_MONTH))
                .putInt("stat_today_month_reference", yesterday.get(Calendar.MONTH))
                .putInt("stat_today_year_reference", yesterday.get(Calendar.YEAR)).commit();
        statistics.updateStatistics(context, 70, 50);
        assertCounts("today", 1, 1, 0, 0, 100, 0, 0, 1);
        // General: 2 of 4 won is 50%, 1 lost and 1 drawn are 25% each, and the streak of 1 left by
        // the draw grows to 2.
        assertCounts("general", 4, 2, 1, 1, 50, 25, 25, 2);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                prefs.getInt("stat_today_day_of_month_reference", -9));

        statistics.resetAllStatistics(context);
        Map<String, ?> all = prefs.getAll();
        int counters = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith("stat_")) {
                // The boxed Integer 0 must equal the stored value, so a 0 stored as any other type
                // fails; the date reference keys are reset to 0 as well.
                assertEquals(entry.getKey(), 0, entry.getValue());
                counters++;
            }
        }
        assertEquals(27, counters);
        assertTrue(prefs.getBoolean("statistics_create_flag", false));
    }

    @Test
    public void percentagesAddUpTo100WhenWinsAndDrawsRoundUp() {
        statistics.resetAllStatistics(context);
        for (int game = 0; game < 8; game++) {
            // Games 0 to 2 are wins and the other five are draws, so the streak reaches 8.
            statistics.updateStatistics(context, game < 3 ? 70 : 60, game < 3 ? 50 : 60);
        }
        // 3 of 8 is 37.5% and 5 of 8 is 62.5%: both round up, the draws take what the wins leave
        for (String block : new String[]{"today", "general"}) {
            // 5 of 8 draws is 62.5%, but the draws get 62: what is left of 100 after 38 for wins
            // and 0 for losses.
            assertCounts(block, 8, 3, 0, 5, 38, 0, 62, 8);
        }
    }
}
