/*
 * Runs the client side of a nearby-lobby search. The constructor turns on the Nearby service with
 * advertising but not discovery, connects every endpoint it already knows and broadcasts a
 * LobbySearch. onEndpointFound does the same for endpoints that appear later. onReceived sorts
 * replies by message type: invitations and lobby closures go to the callback, and a LobbyNone
 * reply drops that connection. pause and resume switch the service and the connections off and
 * back on, while the lobby state and player list stay fixed.
 */
package org.welvidex.fpack.network;

import java.util.Collection;

import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.Nearby;

import unnamed.Debug;
import unnamed.GameContext;
import unnamed.Game;

public final class SearchNearbyStrategyHandler implements NetworkStrategyHandler {
    private final GameContext context;

    private final NetworkManager.NearbySearchCallback callback;

    /**
     * Set once to a LobbyStateIdle and never reassigned here, so getLobbyState always reports
     * idle.
     */
    private Object lobbyState;

    /**
     * Stays empty: this handler only searches and never holds lobby players.
     */
    private LobbyPlayer[] players;

    private final ConnectionSet connections;

    private final String tag;

    public final GameContext getContext() {
        return context;
    }

    public final NetworkManager.NearbySearchCallback getCallback() {
        return callback;
    }

    public SearchNearbyStrategyHandler(GameContext context, NetworkManager.NearbySearchCallback callback) {
        // getClass is called only for its null check, so a null argument throws
        // NullPointerException before any field is set.
        context.getClass();
        callback.getClass();
        this.context = context;
        this.callback = callback;
        lobbyState = new LobbyStateIdle();
        players = new LobbyPlayer[0];
        connections = new ConnectionSet();
        tag = "SearchNearbyHandler";
        Nearby nearby = context.nearby;
        nearby.setRunning(true);
        nearby.setDiscover(false);
        nearby.setAdvertise(true);
        Collection<EndPoint> endpoints = nearby.getEndpoints().values();
        endpoints.getClass();
        // Endpoints are connected before the broadcast so that the LobbySearch on the next line
        // reaches each endpoint already known.
        connections.connect(endpoints);
        connections.send(new LobbySearch(), true);
    }

    public void onReceived(Address endpoint, Object data) {
        endpoint.getClass();
        data.getClass();
        Debug debug = Game.debug;
        data.toString();
        debug.getClass();
        if (data instanceof LobbySearch) {
            // A search from another device is answered with LobbyNone because this side hosts no
            // lobby.
            this.context.network.send(endpoint, new LobbyNone(), true);
        } else if (data instanceof LobbyInvitation) {
            if (endpoint instanceof NearbyAddress) {
                // Only NearbyAddress senders still present in the endpoint map reach the callback;
                // anything else is silently ignored.
                EndPoint e =
                        this.context.nearby.getEndpoints().get(((NearbyAddress) endpoint).getId());
                if (e != null) {
                    this.callback.onInvitation(e);
                    return;
                }
            }
        } else if (data instanceof LobbyClosed) {
            if (endpoint instanceof NearbyAddress) {
                EndPoint e =
                        this.context.nearby.getEndpoints().get(((NearbyAddress) endpoint).getId());
                if (e != null) {
                    this.callback.onLobbyClosed(e);
                    // The callback is told before the connection is dropped, so it still gets the
                    // endpoint while it is connected.
                    this.connections.disconnect(e);
                    return;
                }
            }
        } else if (data instanceof LobbyNone) {
            if (endpoint instanceof NearbyAddress) {
                EndPoint e =
                        this.context.nearby.getEndpoints().get(((NearbyAddress) endpoint).getId());
                // The remote side has no lobby to offer, so keeping the connection serves no
                // purpose.
                if (e != null) this.connections.disconnect(e);
            }
        }
    }

    public void onEndpointFound(Address endpoint) {
        endpoint.getClass();
        if (endpoint instanceof NearbyAddress) {
            EndPoint e = this.context.nearby.getEndpoints().get(((NearbyAddress) endpoint).getId());
            if (e != null) {
                // A newly found endpoint gets the same treatment as those connected in the
                // constructor: connect, then ask for its lobby.
                this.connections.connect(e);
                e.send(new LobbySearch(), true);
            }
        }
    }

    public void onConnectionStateChanged(Address address, int state) {
        address.getClass();
    }

    /**
     * The address is ignored and every connection in the set is dropped.
     */
    public void close(Address address) {
        this.connections.disconnectAll();
    }

    public void update() {}

    public void pause() {
        this.context.nearby.setRunning(false);
        this.context.nearby.setAdvertise(false);
        this.connections.disconnectAll();
    }

    /**
     * Reverses pause by restarting the service and advertising and reconnecting all known
     * endpoints; no new LobbySearch is sent from here.
     */
    public void resume() {
        this.context.nearby.setRunning(true);
        this.context.nearby.setAdvertise(true);
        ConnectionSet connections = this.connections;
        Collection<EndPoint> endpoints = this.context.nearby.getEndpoints().values();
        endpoints.getClass();
        connections.connect(endpoints);
    }

    public LobbyPlayer[] getLobbyPlayers() {
        return players;
    }

    public Object getLobbyState() {
        return this.lobbyState;
    }
}
