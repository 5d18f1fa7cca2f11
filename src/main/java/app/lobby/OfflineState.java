/*
 * Lobby mode used when no lobby is active. Building it switches nearby serving, scanning and
 * advertising off. Afterwards it keeps no players and ignores status and disconnect requests, and
 * getState returns the same LobbyClosed on each call.
 */
package app.lobby;

import com.badlogic.gdx.Gdx;
import org.welvidex.fpack.network.LobbyClosed;
import org.welvidex.fpack.network.LobbyNone;
import org.welvidex.fpack.network.LobbySearch;

public final class OfflineState implements LobbyState {
    public final app.game2.GameScreen context;
    public final LobbyClosed offlineStatus;

    public OfflineState(app.game2.GameScreen context) {
        this.context = context;
        this.offlineStatus = new LobbyClosed();

        var nearbyManager = context.nearbyManager;
        // Each switch checks for a nearby manager, so this mode can be built on a screen without
        // one.
        if (nearbyManager != null) {
            nearbyManager.setServing(false);
        }

        nearbyManager = context.nearbyManager;
        if (nearbyManager != null) {
            nearbyManager.setScanning(false);
        }

        nearbyManager = context.nearbyManager;
        if (nearbyManager != null) {
            nearbyManager.setAdvertising(false);
        }
    }

    @Override
    public Object getState() {
        return offlineStatus;
    }

    @Override
    public void update() {
    }

    @Override
    public LobbyPlayer[] getPlayers2() {
        // A new empty array on each call, never null.
        return new LobbyPlayer[0];
    }

    @Override
    public void receive(NearbyAddress address, Object message) {
        Gdx.app.log("OfflineHandler", "Message received " + message);

        // Only a LobbySearch gets a reply, an immediate LobbyNone. All other messages are
        // just logged.
        if (message instanceof LobbySearch) {
            LobbyNone reply = new LobbyNone();
            // The reply goes out through the screen's network manager, so it reaches the searcher
            // only while that end point is connected.
            context.networkManager.sendTo(address, reply, true);
        }
    }

    @Override
    public void disconnect(NearbyAddress address) {
    }

    @Override
    public void sendStatus(NearbyAddress address, int status) {
    }

    @Override
    public void close() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
