// Stand-in for Play services' GoogleSignInResult: an account on success, a status text either way.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final String status;

    public GoogleSignInResult(GoogleSignInAccount account, String status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + status + "}";
    }
}
