/*
 * Holds the lobby's players; getPlayers throws Kotlin's UninitializedPropertyAccessException while
 * the array is unset, and setPlayers rejects null.
 */
package org.welvidex.fpack.network;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class LobbyJoin {
    @NotNull
    public LobbyPlayer[] players;

    @NotNull
    public final LobbyPlayer[] getPlayers() {
        if (players == null) {
            Intrinsics.throwUninitializedProperty("players");
        }
        return players;
    }

    public final void setPlayers(@NotNull LobbyPlayer[] players) {
        Objects.requireNonNull(players);
        this.players = players;
    }

    public LobbyJoin() {
    }

    /**
     * Goes through setPlayers, so the same null check applies.
     */
    public LobbyJoin(@NotNull LobbyPlayer[] players) {
        this();
        //@formatter:off
        Objects.requireNonNull(players);
        //@formatter:on
        setPlayers(players);
    }

}
