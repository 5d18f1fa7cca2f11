package app.ads2;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.welvidex.fpack.lite.R;

import auth.SignInClient;
import playservices.AvailabilityChecker;
import playservices.ServiceVersion;
import signin.Preconditions;

/**
 * The Play Games session's activity listener: builds the sign-in client when the activity is
 * created, signs in again at resume when the player chose to, and takes the answer of the sign-in
 * screen (request 9003).
 */
public final class GamesSessionHook extends ActivityHook {
    public final GamesSession target;

    public GamesSessionHook(GamesSession target) {
        this.target = target;
    }

    @Override
    public void configureSignIn() {
        final GamesSession target = this.target;
        final AndroidActivity activity = target.activity;
        final GoogleSignInOptions defaults = GoogleSignInOptions.s;
        Preconditions.checkNotNull(defaults);
        HashSet scopes = new HashSet<>(defaults.b);
        boolean serverAuthCodeRequested = defaults.e;
        boolean forceCodeForRefreshToken = defaults.f;
        boolean idTokenRequested = defaults.d;
        String serverClientId = defaults.n;
        Account account = defaults.c;
        String hostedDomain = defaults.o;
        HashMap extensions = GoogleSignInOptions.P0(defaults.p);
        String logSessionId = defaults.q;
        // The games scope includes games-lite, which is then dropped.
        if (scopes.contains(GoogleSignInOptions.v)) {
            Scope scope = GoogleSignInOptions.u;
            if (scopes.contains(scope)) {
                scopes.remove(scope);
            }
        }
        if (idTokenRequested && (account == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.t);
        }
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, idTokenRequested,
                serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId);
        target.signInClient = new SignInClient(activity, options);
        target.preferences = target.activity.getSharedPreferences("GPGCore", 0);
    }

    @Override
    public void onResume() {
        final GamesSession target = this.target;
        if (AvailabilityChecker.instance.isGooglePlayServicesAvailable(target.activity, ServiceVersion.MIN_VERSION) == ConnectionResult.SUCCESS
                && !target.isConnected()
                && !target.signingIn
                && target.preferences.getBoolean("onlineLeaderboards.autoconnect", false)) {
            Log.d("GPGCore", "onResume: connecting");
            GamesSession.connect(target, false);
        } else if (target.isConnected()) {
            Log.d("GPGCore", "onResume: already connected");
            GamesSession.updateConnection(target);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == GamesSession.SIGN_IN_REQUEST) {
            final GamesSession target = this.target;
            final Task<?> task = Preconditions.signedInAccountFromIntent(data);
            try {
                task.getResult(ApiException.class);
                GamesSession.updateConnection(target);
            } catch (ApiException e) {
                Log.d("GPGCore", "Failed to connect (" + e.getMessage() + "): ", e);
                String string = target.activity.getString(R.string.sign_in_other_error);
                GamesSession.updateConnection(target);
                new AlertDialog.Builder(target.activity)
                        .setMessage(string)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }
}
