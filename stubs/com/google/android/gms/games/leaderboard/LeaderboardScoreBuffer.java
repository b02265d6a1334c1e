package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play Games' LeaderboardScoreBuffer: the scores loaded from a leaderboard, best
 * first. The public constructor is for the stand-in's LeaderboardsClient.
 */
public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {

    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}
