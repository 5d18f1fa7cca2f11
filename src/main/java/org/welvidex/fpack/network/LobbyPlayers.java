/*
 * Wraps an array of LobbyPlayer entries and registers each one, in array order, into a player
 * registry.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import kotlin.jvm.internal.Intrinsics;

import org.welvidex.bgl.model.PlayerRegistry;

@SuppressWarnings({"UnusedDeclaration"})
public final class LobbyPlayers {

    public LobbyPlayer[] players;

    public LobbyPlayers(LobbyPlayer[] players) {
        this();
        setPlayers(players);
    }

    public final LobbyPlayer[] getPlayers() {
        if (players == null)
            Intrinsics.throwUninitializedPropertyAccessException("players");
        return players;
    }

    public final void register(Address address, PlayerRegistry registry, Skin skin) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(registry, "registry");
        Intrinsics.checkNotNullParameter(skin, "skin");

        // Order matters when a parent entry comes after its child. The child's register creates
        // the parent profile from the child's name and icon, and the parent's own entry then finds
        // that profile and leaves it unchanged.
        for (LobbyPlayer p : this.getPlayers()) {
            p.register(address, registry, skin);
        }
    }

    public final void setPlayers(LobbyPlayer[] lobbyPlayers) {
        Intrinsics.checkNotNullParameter(lobbyPlayers, "<set-?>");
        this.players = lobbyPlayers;
    }

    public LobbyPlayers() {
    }
}
