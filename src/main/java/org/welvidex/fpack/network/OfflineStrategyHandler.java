/*
 * Network strategy for offline mode. Construction switches the nearby service off (running,
 * discovery and advertising), each step guarded because nearby may be absent. It then reports a
 * closed lobby with no players and ignores connection, discovery and lifecycle callbacks. The only
 * reaction is replying LobbyNone to any LobbySearch message.
 */
package org.welvidex.fpack.network;

import org.jetbrains.annotations.NotNull;
import org.welvidex.fpack.network.nearby.Nearby;

import unnamed.Log;
import unnamed.Logger;
import unnamed.OnlineContext;

public final class OfflineStrategyHandler implements NetworkStrategyHandler {
	private final @NotNull OnlineContext context;
	private final @NotNull Object state;

	public OfflineStrategyHandler(@NotNull OnlineContext context) {
		this.context = context;
		this.state = new LobbyClosed();
		Nearby nearby = context.getNearby();
		if (nearby != null) {
			nearby.setRunning(false);
		}
		if (nearby != null) {
			nearby.setDiscover(false);
		}
		if (nearby != null) {
			nearby.setAdvertise(false);
		}
	}

	public void close(Address device) {
	}

	public final @NotNull OnlineContext getContext() {
		return this.context;
	}

	public @NotNull LobbyPlayer[] getLobbyPlayers() {
		return new LobbyPlayer[0];
	}

	public @NotNull Object getLobbyState() {
		return this.state;
	}

	public void onConnectionStateChanged(@NotNull Address device, int state) {
	}

	public void onEndpointFound(@NotNull Address address) {
	}

	public void onReceived(@NotNull Address device, @NotNull Object received) {
		Logger logger = Log.logger;
		received.toString();
		// Tell searching devices that no lobby is open here
		if (received instanceof LobbySearch) {
			this.context.getNetwork().send(device, new LobbyNone(), true);
		}

	}

	public void pause() {
	}

	public void resume() {
	}

	public void update() {
	}
}
