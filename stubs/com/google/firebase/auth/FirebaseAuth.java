package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase Auth's FirebaseAuth: signing in with a Play Games credential succeeds when
 * its server auth code is the one of the account signed in with Google Sign-In; the user is then
 * that account's Play Games player (id, display name, image). The user is kept for the process
 * until signOut.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        // Unlike Firebase, no server is asked, and the returned task is already complete.
        if (account == null || credential.serverAuthCode == null || !credential.serverAuthCode.equals(account.getServerAuthCode())) {
            return Tasks.forException(new FirebaseException("The credential is not that of the signed-in account"));
        }
        Player player = Games.getPlayersClient(null, account).getCurrentPlayer().getResult();
        currentUser = new FirebaseUser(player.getPlayerId(), player.getDisplayName(), player.getIconImageUri());
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
