package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's GoogleSignInClient: silent sign-in gives the device's account again
 * while it is signed in (else fails with SIGN_IN_REQUIRED), the sign-in Intent names the device's
 * account (see GoogleSignIn), sign-out forgets the account.
 */
public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, GoogleSignIn.accountId());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        String id = GoogleSignIn.accountId();
        // This needs a sign-in in this process; the real client remembers earlier launches.
        if (GoogleSignIn.getLastSignedInAccount(null) == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
        }
        return Tasks.forResult(GoogleSignIn.signIn(id));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
