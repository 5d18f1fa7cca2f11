/*
 * Contract for the lobby modes that NetworkManager switches between; it holds one at a time and
 * forwards messages, status and disconnect requests to it.
 */
package app.lobby;

public interface LobbyState {
    void close();

    void pause();

    void resume();

    Object getState();

    void update();

    LobbyPlayer[] getPlayers2();

    void receive(NearbyAddress address, Object message);

    void disconnect(NearbyAddress address);

    void sendStatus(NearbyAddress address, int status);
}
