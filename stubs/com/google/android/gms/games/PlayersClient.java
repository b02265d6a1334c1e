package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Stand-in for Google Play Games' PlayersClient: the current player and the friends are those of
 * the stand-in's settings (see Games); the compare-profile Intent is a plain Intent naming the other
 * player, which the host may ignore.
 */
public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(Games.currentPlayer());
    }

    public Task<Intent> getCompareProfileIntent(String otherPlayerId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.STAND_IN_COMPARE_PROFILE").putExtra("playerId", otherPlayerId));
    }

    /** The first pageSize friends. */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        // forceReload is ignored; the settings are reread on every call.
        List<Player> friends = Games.friends();
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(friends.subList(0, Math.min(pageSize, friends.size())))));
    }
}
