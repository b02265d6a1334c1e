/*
 * Singleton with leaderboard string resource ids and two score formulas. getCurrentLeaderboardId
 * picks a board by the device clock's calendar year. getMatchScore turns a pair of match scores
 * into leaderboard points.
 */
package app.multiplayer;

import it.dt.elnetia.ui.R;

import java.util.Calendar;

public class LeaderboardHelper {

    private static LeaderboardHelper instance;

    private LeaderboardHelper() {}

    public static synchronized LeaderboardHelper getInstance() {
        if(instance == null) {
            instance = new LeaderboardHelper();
        }
        return instance;
    }

    public int getLeaderboardId() {
        return R.string.leaderboard_elnetia_leader;
    }

    public int getCurrentLeaderboardId() {

        int ld;
        // Calendar.getInstance uses the default time zone and locale, so the year can differ
        // between devices near a year boundary.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        switch(currentYear) {

            case 2016:
                ld = R.string.leaderboard_elnetia_2016_single_player;
                break;
            case 2017:
                ld = R.string.leaderboard_elnetia_2017_single_player;
                break;
            case 2018:
                ld = R.string.leaderboard_elnetia_2018;
                break;
            case 2019:
                ld = R.string.leaderboard_elnetia_2019;
                break;
            case 2020:
                ld = R.string.leaderboard_elnetia_2020;
                break;
            case 2021:
                ld = R.string.leaderboard_elnetia_2021;
                break;
            case 2022:
                ld = R.string.leaderboard_elnetia_2022;
                break;
            case 2023:
                ld = R.string.leaderboard_elnetia_2023;
                break;
            default:
                // Any year without a case gives -1 instead of a resource id.
                ld = -1;

        }
        return ld;
    }

    /**
     * pointsPlayer2 is never read: the result is pointsPlayer1, doubled in a multiplayer match.
     * Example: 45 in a multiplayer match gives 90.
     */
    public int applyMultiplier(boolean isMultiplayer,int pointsPlayer1,int pointsPlayer2) {

        int points = pointsPlayer1;

        if (isMultiplayer) {
            points *= 2;
        }
        return points;
    }


    public int getMatchScore(int pointsPlayer1,int pointsPlayer2) {

        int points = 0;
        if ( pointsPlayer1 > pointsPlayer2 ) {
            // A tie counts as not winning; for example, 60 against 60 gives 1, and 0 against 120
            // gives 0.
            points = 3;        // 3 punti per chi vince la partita
        }
        else if ( pointsPlayer1 > 0 ) {
            // A non-winning player1 with a positive score gets 1; zero or negative gets 0.
            points = 1;
        }
        return points;

    }

}
