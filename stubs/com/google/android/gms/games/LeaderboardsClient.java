package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games' LeaderboardsClient: each leaderboard (by id) keeps, for the
 * process, the best score submitted by each player (higher is better); the current player's score
 * and the top scores are answered from them, whatever the time span and collection asked. The
 * leaderboards Intent is a plain Intent, which the host may ignore.
 */
public class LeaderboardsClient {

    private static final Map<String, Map<String, Long>> leaderboards = new HashMap<>();

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    /** Stand-in for LeaderboardsClient.LeaderboardScores: the scores of one leaderboard. */
    public static class LeaderboardScores {

        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (leaderboards) {
            Map<String, Long> scores = leaderboards.get(leaderboardId);
            if (scores == null) {
                scores = new HashMap<>();
                leaderboards.put(leaderboardId, scores);
            }
            Long best = scores.get(player.getPlayerId());
            if (best == null || score > best) {
                scores.put(player.getPlayerId(), score);
            }
        }
    }

    /** The current player's score, or null data when the player has none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        synchronized (leaderboards) {
            Map<String, Long> scores = leaderboards.get(leaderboardId);
            Long best = scores != null ? scores.get(player.getPlayerId()) : null;
            return Tasks.forResult(new AnnotatedData<>(best != null ? score(best) : null));
        }
    }

    /** At most maxResults scores, best first. */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<Long> values = new ArrayList<>();
        synchronized (leaderboards) {
            Map<String, Long> scores = leaderboards.get(leaderboardId);
            if (scores != null) {
                values.addAll(scores.values());
            }
        }
        values.sort(null);
        List<LeaderboardScore> top = new ArrayList<>();
        // Any maxResults is taken here; the real client requires 1 to 25.
        for (int i = values.size() - 1; i >= 0 && top.size() < maxResults; i--) {
            top.add(score(values.get(i)));
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(top))));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.STAND_IN_SHOW_LEADERBOARDS"));
    }

    private static LeaderboardScore score(final long rawScore) {
        return new LeaderboardScore() {
            @Override
            public long getRawScore() {
                return rawScore;
            }
        };
    }
}
