package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play Games' PlayerBuffer: a list of players (friends) to iterate. */
public class PlayerBuffer implements Iterable<Player> {

    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = new ArrayList<>(players);
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
