package com.google.firebase.auth;

/** Stand-in for Firebase Auth's PlayGamesAuthProvider: makes the credential of a server auth code. */
public class PlayGamesAuthProvider {

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
