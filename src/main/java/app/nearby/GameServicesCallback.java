/*
 * ActivityHook whose behaviour is chosen by kind, with target cast to the matching type on each
 * call. Kind 3 drives a GamesSession: it builds the sign-in client and preferences, auto-connects
 * on resume and handles the sign-in result. Kinds 0, 1 and 2 only react to permission results, for
 * a BleInterface, a BleManager and a NearbyService. When the first requested permission is granted
 * they refresh state or start the service. A hook method called with a kind that has no case does
 * nothing.
 */
package app.nearby;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.welvidex.fpack.lite.R;

import app.ads2.ActivityHook;
import app.ads2.AndroidActivity;
import app.ads2.GamesSession;
import auth.SignInClient;
import playservices.AvailabilityChecker;
import playservices.ServiceVersion;
import signin.Preconditions;

public final class GameServicesCallback extends ActivityHook {
    public final int kind;
    public final Object target;

    public GameServicesCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void configureSignIn() {
        switch (kind) {
            case 3: {
                final GamesSession target = (GamesSession) this.target;
                final AndroidActivity activity = target.activity;
                final GoogleSignInOptions defaults = GoogleSignInOptions.s;
                new HashSet<>();
                new HashMap<>();
                Preconditions.checkNotNull(defaults);
                // Copies the default options into a mutable scope set and into locals, so the
                // scopes can be adjusted before new options are built.
                HashSet scopes = new HashSet<>(defaults.b);
                boolean serverAuthCodeRequested = defaults.e;
                boolean forceCodeForRefreshToken = defaults.f;
                boolean idTokenRequested = defaults.d;
                String serverClientId = defaults.n;
                Account account = defaults.c;
                String hostedDomain = defaults.o;
                HashMap extensions = GoogleSignInOptions.P0(defaults.p);
                String logSessionId = defaults.q;
                // When the set holds GoogleSignInOptions.v, GoogleSignInOptions.u is removed from
                // it.
                if (scopes.contains(GoogleSignInOptions.v)) {
                    Scope scope = GoogleSignInOptions.u;
                    if (scopes.contains(scope)) {
                        scopes.remove(scope);
                    }
                }
                // When an ID token is requested and there is either no account or at least one
                // scope left, GoogleSignInOptions.t is added.
                if (idTokenRequested && (account == null || !scopes.isEmpty())) {
                    scopes.add(GoogleSignInOptions.t);
                }
                GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, idTokenRequested,
                        serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId);
                target.signInClient = new SignInClient(activity, options);
                // Mode 0 is Context.MODE_PRIVATE. onResume reads these preferences, so this must
                // have run before it.
                target.preferences = target.activity.getSharedPreferences("GPGCore", 0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        switch (kind) {
            case 3: {
                final GamesSession target = (GamesSession) this.target;
                // Auto-connects only when all of these hold: Play services are available at the
                // minimum version, the session is neither connected nor signing in, and the
                // autoconnect preference is true (false when unset). Otherwise a connected session
                // just refreshes; with Play services unavailable and no connection, nothing
                // happens.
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
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        switch (kind) {
            case 3: {
                final Object target = this.target;
                // Other request codes are ignored.
                if (requestCode == 9003) {
                    final GamesSession session = (GamesSession) target;
                    final Task<?> task = Preconditions.signedInAccountFromIntent(data);
                    try {
                        // getResult throws ApiException when sign-in failed. The connection state
                        // is refreshed either way, and a failure also shows an error dialog.
                        task.getResult(ApiException.class);
                        GamesSession.updateConnection(session);
                    } catch (ApiException e) {
                        Log.d("GPGCore", "Failed to connect (" + e.getMessage() + "): ", e);
                        String string = session.activity.getString(R.string.sign_in_other_error);
                        GamesSession.updateConnection(session);
                        new AlertDialog.Builder(session.activity)
                            .setMessage(string)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        switch (kind) {
            case 1: {
                final BleManager bleManager = (BleManager) target;
                // Either of BleManager's two request codes triggers update when its first result
                // is a grant; a denial or an empty result changes nothing.
                if (requestCode == bleManager.locationRequestCode && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    bleManager.update();
                if (requestCode == bleManager.bluetoothRequestCode && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    bleManager.update();
            }
            break;
            case 0: {
                final BleInterface bleInterface = (BleInterface) target;
                // Only refreshes bluetoothOn; listeners are not notified here, unlike in
                // BleInterface's own permission callback.
                if (requestCode == bleInterface.requestCode && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bleInterface.updateStatus();
                }
            }
            break;
            case 2: {
                // The NearbyService starts only after its permission is granted.
                if (requestCode == ((NearbyService) target).permissionRequestCode &&
                    grantResults.length != 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((NearbyService) target).startService();
                }
            }
            break;
        }
    }
}
