/*
 * Holds the GameSetup for a game being prepared; the no-argument constructor leaves setup null,
 * while the other rejects a null one.
 */
package org.welvidex.fpack.network;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.model.GameSetup;

public final class LobbyGamePreparing {

    //@formatter:off
    private GameSetup<?> setup;
    public final GameSetup<?> getSetup(){return setup;}
    public final void setSetup(GameSetup<?> value){setup=value;}
//@formatter:on


    public LobbyGamePreparing() {
    }

    public LobbyGamePreparing(@NotNull GameSetup<?> setup) {
        this();
        //@formatter:off
        Objects.requireNonNull(setup);
        //@formatter:on
        this.setup = setup;
    }

}
