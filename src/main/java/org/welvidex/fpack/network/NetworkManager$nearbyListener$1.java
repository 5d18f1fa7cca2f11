/*
 * Receives Nearby callbacks for one NetworkManager and does not handle them inline: each one
 * builds an a91, uf or g70 object carrying the manager, the event data and a byte code, and passes
 * it to ws0.w.d. The public static run* methods forward to private handlers, which turn endpoints
 * into NearbyAddress values and pass connection, discovery and message events to the manager's
 * current strategy handler. When a NearbyEndpoints list arrives, onReceived stores it in
 * manager.endpoints and keeps the old list. The two list handlers then post connection-made and
 * connection-lost notifications, skipping the local device and the lobby host.
 */
package org.welvidex.fpack.network;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.EndPointInfo;
import org.welvidex.fpack.network.nearby.NearbyAdapter;

import unnamed.a91;
import unnamed.g70;
import unnamed.hp0;
import unnamed.uf;
import unnamed.ws0;

public final class NetworkManager$nearbyListener$1 extends NearbyAdapter {

	/**
	 * Manager whose handler, endpoints and context every callback reads; set once in the
	 * constructor.
	 */
	final NetworkManager manager;

	public NetworkManager$nearbyListener$1(NetworkManager manager) {
		this.manager = manager;
	}

	/**
	 * Each run* method forwards its arguments unchanged to the private handler with the matching
	 * suffix; being static, they need no listener instance.
	 */
	public static void runReceived(NetworkManager manager, EndPoint endPoint, Object data) {
		handleReceived(manager, endPoint, data);
	}

	public static void runDisconnected(NetworkManager manager, EndPoint endPoint) {
		handleDisconnected(manager, endPoint);
	}

	public static void runEndpointFound(NetworkManager manager, EndPoint endPoint) {
		handleEndpointFound(manager, endPoint);
	}

	public static void runReceivedDiff(Object data, NetworkManager manager, UUID lobbyHost, NearbyEndpoints previous) {
		handleReceivedDiff(data, manager, lobbyHost, previous);
	}

	public static void runConnected(NetworkManager manager, EndPoint endPoint) {
		handleConnected(manager, endPoint);
	}

	public static void runReceivedLost(NetworkManager manager, UUID lobbyHost, Object data) {
		handleReceivedLost(manager, lobbyHost, data);
	}

	private static final void handleConnected(NetworkManager manager, EndPoint endPoint) {
		// Reports state code 0 for the endpoint's NearbyAddress; handleDisconnected reports 2 for
		// the same address form.
		manager.handler.onConnectionStateChanged(manager.getAddress(endPoint), 0);
	}

	private static final void handleDisconnected(NetworkManager manager, EndPoint endPoint) {
		manager.handler.onConnectionStateChanged(manager.getAddress(endPoint), 2);
	}

	private static final void handleEndpointFound(NetworkManager manager, EndPoint endPoint) {
		manager.handler.onEndpointFound(manager.getAddress(endPoint));
	}

	private static final void handleReceivedLost(NetworkManager manager, UUID lobbyHost, Object data) {
		boolean found;

		// Walks manager.endpoints and reads connections[i] beside endpoints[i], so the two arrays
		// must be index-aligned, with connections at least as long. An entry is reported lost only
		// if its connection value is non-zero, it is neither the local device nor lobbyHost, and
		// its id is absent from the list in data. lobbyHost may be null; then no id equals it and
		// nothing is skipped on that ground.
		int i = 0, l = manager.endpoints.getEndpoints().length;
		// In previous state
		while (i < l)
		{
			// If connected before
			if (manager.endpoints.getConnections()[i] != 0)
			{
				EndPointInfo ep = manager.endpoints.getEndpoints()[i];

				// If not itself
				if (!ep.getId().equals(manager.getContext().D.getLocal().getId()))
				{
					// If not the lobby
					if (!ep.getId().equals(lobbyHost))
					{
						// and not in the new state anymore
						found = false;
						for (EndPointInfo nep : ((NearbyEndpoints) data).getEndpoints())
						{
							if (nep.getId().equals(ep.getId()))
							{
								found = true;
								break;
							}
						}
						if (!found)
						{
							NotificationFactory.INSTANCE.addConnectionLost(manager.getContext(), new NearbyAddress(ep.getId()));
						}
					}
				}
			}
			i++;
		}
	}

	/**
	 * Compares the new list in data against previous in two passes. Example: previous {A:1, B:0}
	 * and new {B:2, C:0}. B went from 0 to non-zero, so a connection made is posted. C is new but
	 * unconnected, so nothing is posted. The second pass finds A connected before but missing now,
	 * so a connection lost is posted.
	 */
	private static final void handleReceivedDiff(Object data, NetworkManager manager, UUID lobbyHost, NearbyEndpoints previous) {
		boolean found;
		EndPointInfo ep;

		int i = 0, l = ((NearbyEndpoints) data).getEndpoints().length;
		while (i < l) {
			ep = ((NearbyEndpoints) data).getEndpoints()[i];

			// If not itself
			if (!ep.getId().equals(manager.getContext().D.getLocal().getId())) {
				// If not the lobby
				if (!ep.getId().equals(lobbyHost)) {
					// in my previous state?
					int j = 0, k = previous.getEndpoints().length;
					// Linear search for ep's id in previous; j ends equal to k when there is no
					// match, which the branch below treats as absent.
					while (j < k)
					{
						if (previous.getEndpoints()[j].getId().equals(ep.getId()))
							break;
						j++;
					}
					// Not in my previous state at all!
					if (j == k)
					{
						// Is there a connection in reported set?
						if (((NearbyEndpoints) data).getConnections()[i] != 0)
						{
							// New connection
							NotificationFactory.INSTANCE.addConnectionMade(manager.getContext(), new NearbyAddress(ep.getId()));
						}
					}
					else
					{
						// connected now, but not previously
						if (((NearbyEndpoints) data).getConnections()[i] != 0
							 && previous.getConnections()[j] == 0)
						{
							NotificationFactory.INSTANCE.addConnectionMade(manager.getContext(), new NearbyAddress(ep.getId()));
						}
						else
						{
							// not connected now, but previously
							if (((NearbyEndpoints) data).getConnections()[i] == 0
								 && previous.getConnections()[j] != 0)
							{
								NotificationFactory.INSTANCE.addConnectionLost(manager.getContext(), new NearbyAddress(ep.getId()));
							}
						}
					}
				}
			}
			i++;
		}
		// Connected previously, but missing from the new list
		for (int p = 0; p < previous.getEndpoints().length; p++) {
			ep = previous.getEndpoints()[p];
			// Uses the same exclusions as the first pass, and also skips entries that were not
			// connected before.
			if (previous.getConnections()[p] == 0 || ep.getId().equals(manager.getContext().D.getLocal().getId())
				 || ep.getId().equals(lobbyHost))
				continue;
			found = false;
			// This scan does not stop at the first match, but the outcome is the same as a
			// stopping search.
			for (EndPointInfo nep : ((NearbyEndpoints) data).getEndpoints())
				if (nep.getId().equals(ep.getId()))
					found = true;
			if (!found)
				NotificationFactory.INSTANCE.addConnectionLost(manager.getContext(), new NearbyAddress(ep.getId()));
		}
	}

	private static final void handleReceived(NetworkManager manager, EndPoint endPoint, Object data) {
		// Every received object, endpoint lists included, reaches the strategy handler with the
		// sender's NearbyAddress.
		manager.handler.onReceived(manager.getAddress(endPoint), data);
	}

	@Override
	public void onConnected(@NotNull EndPoint endPoint) {
		// Each Nearby callback passes an a91 holding the manager, the endpoint and a distinct byte
		// to ws0.w.d.
		ws0.w.d(new a91(manager, endPoint, (byte) 1));
	}

	@Override
	public void onDisconnected(@NotNull EndPoint endPoint) {
		ws0.w.d(new a91(manager, endPoint, (byte) 2));
	}

	@Override
	public void onEndpointFound(@NotNull EndPoint endPoint) {
		ws0.w.d(new a91(manager, endPoint, (byte) 0));
	}

	@Override
	public void onReceived(@NotNull EndPoint endPoint, @NotNull Object data) {

		// handle nearby specific types
		final hp0 queue = ws0.w;
		// Endpoint lists get this extra processing first; the general receive step below still
		// runs for every data object, lists included.
		if (data instanceof NearbyEndpoints) {
			final Address host = manager.getLobbyHostAddress();
			// lobbyHost stays null unless the manager is hosting or is a guest, and the address is
			// a NearbyAddress.
			final NearbyAddress hostNearby = host instanceof NearbyAddress ? (NearbyAddress) host : null;
			final UUID lobbyHost = hostNearby != null ? hostNearby.getId() : null;
			// Report connections lost since the previous state
			queue.d(new uf(manager, lobbyHost, data, (byte) 2));
			// Keep the previous state for the diff
			final NearbyEndpoints lastEndpoints = manager.endpoints;
			// The field is replaced between the two queued objects, and lastEndpoints keeps the
			// old list so the g70 object compares the new data against it.
			manager.endpoints = (NearbyEndpoints) data;
			// Report changes against the previous state
			queue.d(new g70(data, manager, lobbyHost, lastEndpoints, (byte) 1));
		}
		queue.d(new uf(manager, endPoint, data, (byte) 3));
	}
}
