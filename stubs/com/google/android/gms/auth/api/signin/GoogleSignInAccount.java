// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in player.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String displayName;

    public GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
