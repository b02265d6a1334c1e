package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Sign-In's GoogleSignInOptions and its Builder: what the client asks of the
 * account (server client id, scopes). The stand-in keeps them only; every sign-in gives a server
 * auth code.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, new ArrayList<Scope>());

    final String serverClientId;
    final List<Scope> scopes;

    private GoogleSignInOptions(String serverClientId, List<Scope> scopes) {
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {

        private String serverClientId;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, new ArrayList<>(scopes));
        }
    }
}
