// Stand-in for Google Sign-In's GoogleSignInClient: without Play services every sign-in fails.
package auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class SignInClient {
    /** CommonStatusCodes.SIGN_IN_REQUIRED. */
    public static final int SIGN_IN_REQUIRED = 4;
    public final Activity activity;
    public final GoogleSignInOptions options;

    public SignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        // Always fails with status 4 in this stub, whereas Google's silentSignIn succeeds when a
        // previously signed-in account can be restored.
        return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
