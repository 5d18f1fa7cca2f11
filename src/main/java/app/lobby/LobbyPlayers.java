/*
 * Holds a lobby's player array; the constructor rejects null and stores the array itself, not a
 * copy.
 */
package app.lobby;

import kotlin.jvm.internal.Intrinsics;

public final class LobbyPlayers {
    public final LobbyPlayer[] players;

    public LobbyPlayers(LobbyPlayer[] players) {
        Intrinsics.checkNotNullParameter(players, "players");
        this.players = players;
    }
}
