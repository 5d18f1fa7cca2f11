package org.welvidex.fpack.network;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Lobby state while the host plays a game that is not synchronised (air hockey, passe-trappe):
 * carries only the game id. The no-arg constructor leaves it null until setId is called.
 */
public final class LobbyGamePlayingPrivate {

    private String id;
    public final String getId(){return id;}
    public final void setId(String value){id=value;}

    public LobbyGamePlayingPrivate() {
    }

    public LobbyGamePlayingPrivate(@NotNull String id) {
        this();
        Objects.requireNonNull(id);
        this.id = id;
    }
}
