package app.lobby;

/**
 * A dice roll as it travels between devices: the roller's saved state (LobbyRollStarted in
 * org.welvidex.fpack.network).
 */
public final class SerializedLobby {
    public final byte[] data;

    public SerializedLobby(byte[] data) {
        this.data = data;
    }
}
