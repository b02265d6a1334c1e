package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for Google Sign-In's GoogleSignIn: the device's Google account, whose id is the "id" of
 * the stand-in's settings (the classpath file stub-account.properties, or the file named by the
 * system property "stub.account.file"; an empty id means no account). The signed-in account is
 * kept for the process, which starts signed out. The sign-in Intent's result is an Intent with the
 * string extra EXTRA_ACCOUNT_ID holding the account's id (the sign-in Intent itself carries it).
 */
public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT_ID = "accountId";

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account is held only in memory here, so each process starts signed out, unlike the real
     * method, which keeps it across launches.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /** Signs in the device's account when the result Intent names it. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = accountId();
        if (data == null || id.isEmpty() || !id.equals(data.getStringExtra(EXTRA_ACCOUNT_ID))) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        return Tasks.forResult(signIn(id));
    }

    /** A new account object for each sign-in, with a new server auth code. */
    static synchronized GoogleSignInAccount signIn(String id) {
        signedInAccount = new GoogleSignInAccount(id, UUID.randomUUID().toString());
        return signedInAccount;
    }

    static synchronized void signOut() {
        signedInAccount = null;
    }

    static String accountId() {
        Properties settings = new Properties();
        String file = System.getProperty("stub.account.file");
        try (InputStream in = file != null ? new FileInputStream(file) : GoogleSignIn.class.getResourceAsStream("/stub-account.properties")) {
            if (in != null) {
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the account settings " + (file != null ? file : "stub-account.properties"), e);
        }
        return settings.getProperty("id", "").trim();
    }
}
