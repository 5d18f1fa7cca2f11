package app.lobby;

import app.util2.Helpers;

/**
 * Idle lobby state: no players, and disconnect, status, pause and resume do nothing.
 */
public final class OfflineState implements LobbyState {
    public final app.game2.GameScreen context;
    public final ClosedState offlineStatus;

    public OfflineState(app.game2.GameScreen context) {
        this.context = context;
        this.offlineStatus = new ClosedState();

        // Serving, scanning and advertising are each turned off, and each step checks the nearby
        // manager for null again.
        var nearbyManager = context.listener;
        if (nearbyManager != null) {
            nearbyManager.setServing(false);
        }

        nearbyManager = context.listener;
        if (nearbyManager != null) {
            nearbyManager.setScanning(false);
        }

        nearbyManager = context.listener;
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
        // A new empty array is returned on every call.
        return new LobbyPlayer[0];
    }

    @Override
    public void receive(NearbyAddress address, Object message) {
        Helpers.sharedConfig.log("OfflineHandler", "Message received " + message);

        // Only a LeaveNotice gets a reply, an immediate ShowPlayerDialog. All other messages are
        // just logged.
        if (message instanceof LeaveNotice) {
            ShowPlayerDialog reply = new ShowPlayerDialog();
            context.menuController.sendTo(address, reply, true);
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
