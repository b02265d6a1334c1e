/*
 * Only GoogleSignInApi is imitated; the real Auth also has GOOGLE_SIGN_IN_API and other members.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' Auth: its GoogleSignInApi reads a sign-in result Intent as
 * GoogleSignIn.getSignedInAccountFromIntent does (see GoogleSignIn for the Intent's content).
 */
public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            return new GoogleSignInResult(null, ((ApiException) task.getException()).getStatus());
        }
    };

    private Auth() {
    }
}
