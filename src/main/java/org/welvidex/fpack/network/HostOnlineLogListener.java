package org.welvidex.fpack.network;

import unnamed.LogStateListener;

/**
 * Log-state listener for hosting online; its only handler always throws.
 */
public final class HostOnlineLogListener implements LogStateListener {

    final OnlinePlayerSelector owner;

    public HostOnlineLogListener(OnlinePlayerSelector owner) {
        this.owner = owner;
    }

    @Override
    public void onLogStateChanged() {
        // no multiplayer service to query, so this always fails
        throw new NullPointerException();
    }
}
