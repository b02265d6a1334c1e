package com.google.android.gms.games;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Google Play Games' Games: the clients of the signed-in account. The current player
 * and the friends are read from the stand-in's settings (the classpath file
 * stub-account.properties, or the file named by the system property "stub.account.file").
 */
public final class Games {

    private Games() {
    }

    /**
     * The context and the account are ignored here: every client acts for the player read from the
     * settings file, while the real clients act for the signed-in account that is passed in.
     */
    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(currentPlayer());
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(currentPlayer());
    }

    static Player currentPlayer() {
        return player(settings(), "");
    }

    static List<Player> friends() {
        Properties settings = settings();
        List<Player> friends = new ArrayList<>();
        for (int n = 1; !settings.getProperty("friend." + n + ".id", "").trim().isEmpty(); n++) {
            friends.add(player(settings, "friend." + n + "."));
        }
        return friends;
    }

    private static Player player(Properties settings, String prefix) {
        String icon = settings.getProperty(prefix + "iconImageUri", "").trim();
        return new Player(settings.getProperty(prefix + "id", "").trim(),
                settings.getProperty(prefix + "displayName", "").trim(),
                settings.getProperty(prefix + "name", "").trim(),
                icon.isEmpty() ? null : Uri.parse(icon));
    }

    private static Properties settings() {
        Properties settings = new Properties();
        String file = System.getProperty("stub.account.file");
        try (InputStream in = file != null ? new FileInputStream(file) : Games.class.getResourceAsStream("/stub-account.properties")) {
            if (in != null) {
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the account settings " + (file != null ? file : "stub-account.properties"), e);
        }
        return settings;
    }
}
