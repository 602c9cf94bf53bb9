// Stand-in for Play services' GoogleSignInAccount: an id and an id token; also names the result extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    /** Result-intent extra carrying the signed-in user's id; its presence means success. */
    public static final String EXTRA_ID = "googleSignInId";
    /** Result-intent extra carrying the user's id token (may be absent). */
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /** A sign-in result intent saying this account signed in. */
    public Intent toResultIntent() {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + "}";
    }
}
