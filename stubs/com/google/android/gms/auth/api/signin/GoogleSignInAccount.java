package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in device account, with the server
 * auth code issued at that sign-in (Firebase Auth's stand-in accepts it for the same account).
 */
public class GoogleSignInAccount {

    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /**
     * Never expires in this stub, unlike the real account.
     */
    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount { id = " + id + " }";
    }
}
