/*
 * Carries a lobby player list, sent by NetworkManager.updatePlayers to a guest's target.
 */
package app.lobby;

public final class PlayerListMessage {
    public final LobbyPlayer[] players;

    public PlayerListMessage(LobbyPlayer[] players) {
        this.players = players;
    }
}
