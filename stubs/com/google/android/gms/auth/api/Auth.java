// Stand-in for Play services' Auth: the sign-in API key and GoogleSignInApi that google.Google uses.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /**
     * A plain string here; Play services makes this an Api object for addApi.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

        /** A plain Intent with ACTION_SIGN_IN; carries "serverClientId" when requestIdToken was set. */
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            Object options = client == null ? null : client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options instanceof GoogleSignInOptions) {
                intent.putExtra("serverClientId", ((GoogleSignInOptions) options).getServerClientId());
            }
            return intent;
        }

        /** Success when data carries GoogleSignInAccount.EXTRA_ID, otherwise a failure. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
            if (id == null) {
                // Status is only text here; Play services gives a Status object with a status
                // code.
                return new GoogleSignInResult(null, "Status{statusCode=SIGN_IN_FAILED, no account in result}");
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN));
            return new GoogleSignInResult(account, "Status{statusCode=SUCCESS}");
        }
    }
}
