package app.lobby;

/**
 * Lobby state sent by the host while it prepares a game with this setup (LobbyGamePreparing in
 * org.welvidex.fpack.network, there over the other version's GameSetup).
 */
public final class GamePreparing {
    public final app.game.GameSetup setup;

    public GamePreparing(app.game.GameSetup setup) {
        this.setup = setup;
    }
}
