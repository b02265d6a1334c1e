package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for Google Play Games' Player: a player's id, display name, name and image. */
public class Player {

    private final String playerId;
    private final String displayName;
    private final String name;
    private final Uri iconImageUri;

    /**
     * The real Player is an interface; here it is a class whose four values are fixed when built.
     */
    Player(String playerId, String displayName, String name, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.name = name;
        this.iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    @Override
    public String toString() {
        return "Player { playerId = " + playerId + ", displayName = " + displayName + " }";
    }
}
