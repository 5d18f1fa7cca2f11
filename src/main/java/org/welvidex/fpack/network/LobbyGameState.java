/*
 * Holds a game's state array, its setup and a transition from previousStateId to finalId. When
 * built from a snapshot, state comes from snapshot.G(null) and finalId from snapshot.n of that
 * array. previousStateId stays 0 unless it is set.
 */
package org.welvidex.fpack.network;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.model.GameSetup;

import unnamed.GameSnapshot;
import unnamed.Intrinsics;

public final class LobbyGameState {

    //@formatter:off
    private int previousStateId;
    private int finalId;
    private GameSetup<?> setup;
    public final int getFinalId(){return finalId;}
    public final int getPreviousStateId(){return previousStateId;}
    public final GameSetup<?> getSetup(){return setup;}
    public final void setFinalId(int value){finalId=value;}
    public final void setPreviousStateId(int value){previousStateId=value;}
    public final void setSetup(GameSetup<?> value){setup=value;}
//@formatter:on

    public int[] state;

    /**
     * Calls Intrinsics.throwUninitialized while state is still null; setState rejects null.
     */
    @NotNull
    public final int[] getState() {
        if (state == null) {
            Intrinsics.throwUninitialized("state");
        }
        return state;
    }

    public final void setState(@NotNull int[] state) {
        Objects.requireNonNull(state);
        this.state = state;
    }

    public LobbyGameState() {
    }

    public LobbyGameState(@NotNull GameSnapshot snapshot) {
        this();
        //@formatter:off
        Objects.requireNonNull(snapshot);
        setState(snapshot.G(null));
        this.setup = snapshot.setup;
        finalId = snapshot.n(getState());
        //@formatter:on

    }


    @NotNull
    public String toString() {
        // Both ids print in hex.
        return "GameState [state:" + Integer.toHexString(previousStateId) + " -> " + Integer.toHexString(finalId) + "]";
    }

}
