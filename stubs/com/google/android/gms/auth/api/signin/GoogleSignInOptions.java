// Stand-in for Google Sign-In's GoogleSignInOptions (s = the Play Games default; t/u/v = the e-mail, games-lite and games scopes), fields under the names the callers read.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;

public final class GoogleSignInOptions {
    public static final Scope t = new Scope("email");
    public static final Scope u = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope v = new Scope("https://www.googleapis.com/auth/games");
    public static final GoogleSignInOptions s = new GoogleSignInOptions(3, new ArrayList<>(java.util.List.of(u)), null, false, false, false, null, null, new HashMap<>(), null);

    public final int a;
    public final ArrayList<Scope> b;
    public final Account c;
    public final boolean d, e, f;
    public final String n, o;
    public final HashMap p;
    public final String q;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested, boolean serverAuthCodeRequested,
                               boolean forceCodeForRefreshToken, String serverClientId, String hostedDomain, HashMap extensions, String logSessionId) {
        this.a = version;
        this.b = scopes;
        this.c = account;
        this.d = idTokenRequested;
        this.e = serverAuthCodeRequested;
        this.f = forceCodeForRefreshToken;
        this.n = serverClientId;
        this.o = hostedDomain;
        this.p = extensions;
        this.q = logSessionId;
    }

    /** A copy of the extensions map. */
    public static HashMap P0(HashMap extensions) {
        return new HashMap(extensions);
    }
}
