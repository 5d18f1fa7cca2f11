// Stand-in for the Play services helpers the sign-in code calls: Preconditions.checkNotNull and GoogleSignIn.getSignedInAccountFromIntent.
package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class Preconditions {
    /** CommonStatusCodes.DEVELOPER_ERROR, what a sign-in result without Play services gives. */
    public static final int DEVELOPER_ERROR = 10;

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static Task<GoogleSignInAccount> signedInAccountFromIntent(Intent data) {
        return new Task<>(null, new ApiException(DEVELOPER_ERROR, "Google Play services are not available"));
    }
}
