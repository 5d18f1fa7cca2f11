package app.ads2;

import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.nearby.GameServicesCallback;
import auth.SignInClient;

/**
 * The Play Games session ("GPGCore"): signs the player in, silently at resume once they chose to
 * (preference onlineLeaderboards.autoconnect), and keeps the signed-in account. Its lifecycle
 * listener sets up the sign-in client when the activity is created.
 */
public final class GamesSession {
    public static final int SIGN_IN_REQUEST = 9003;
    public final AndroidActivity activity;
    public SignInClient signInClient;
    public SharedPreferences preferences;
    public boolean signingIn;
    public GoogleSignInAccount account;

    public GamesSession(AndroidActivity activity) {
        this.activity = activity;
        activity.listeners.add(new GameServicesCallback(this, 3));
    }

    public final boolean isConnected() {
        return account != null;
    }

    /** Interactive: opens the sign-in screen, whose answer comes back through onActivityResult. */
    public static void connect(GamesSession session, boolean interactive) {
        session.signingIn = true;
        if (interactive) {
            session.activity.startActivityForResult(session.signInClient.getSignInIntent(), SIGN_IN_REQUEST);
        } else {
            session.signInClient.silentSignIn();
            updateConnection(session);
        }
    }

    /** Takes the signed-in account, if any, and remembers whether to sign in again at the next start. */
    public static void updateConnection(GamesSession session) {
        session.signingIn = false;
        session.account = GoogleSignIn.getLastSignedInAccount(session.activity);
        session.preferences.edit().putBoolean("onlineLeaderboards.autoconnect", session.isConnected()).apply();
    }

    public static void disconnect(GamesSession session) {
        session.signInClient.signOut();
        session.account = null;
        session.preferences.edit().putBoolean("onlineLeaderboards.autoconnect", false).apply();
    }
}
