/*
 * Contract for a network strategy: pause, resume and update calls, incoming messages and
 * connection changes keyed by Address, closing a connection, and reading the lobby state and
 * players.
 */
package org.welvidex.fpack.network;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface NetworkStrategyHandler {

    public void pause();

    public void resume();

    public void update();

    public Object getLobbyState();

    public void onReceived(Address connexion, Object message);

    public void onConnectionStateChanged(Address addr, int state);

    public void onEndpointFound(Address addr);

    public void close(Address addr);

    public LobbyPlayer[] getLobbyPlayers();
}
