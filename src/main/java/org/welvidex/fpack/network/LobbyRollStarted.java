/*
 * Carries a byte array that holds either a RollSnapshot's written form or bytes supplied directly.
 */
package org.welvidex.fpack.network;

import kotlin.jvm.internal.Intrinsics;

import unnamed.RollSnapshot;

public final class LobbyRollStarted {

    public byte[] state;

    public final byte[] getState() {
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
        }
        return state;
    }

    public final void setState(byte[] byteArray) {
        Intrinsics.checkNotNullParameter(byteArray, "<set-?>");
        this.state = byteArray;
    }


    public LobbyRollStarted(RollSnapshot snapshot) {
        this();
        // The buffer grows by 97 bytes per player plus 20; 3 players give 3 * 97 + 20 = 311 bytes,
        // which writeTo then fills.
        setState(new byte[snapshot.players.size * 97 + 20]);
        snapshot.writeTo(getState());
    }

    public LobbyRollStarted(byte[] state) {
        this();
        setState(state);
    }

    public LobbyRollStarted() {
    }
}
