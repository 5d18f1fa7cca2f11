/*
 * Handles the outcome of resolving a discovered NSD service. Failures are only logged, and a
 * resolved host and port becomes a TcpServerInfo. Before connecting, it scans the manager's
 * endpoints for an OutgoingNearbyConnection to the same address. It starts a new outgoing
 * connection unless the endpoint it finds already reports hasConnection(1).
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Objects;

/**
 * A listener for TCP service resolve events
 */
public final class ServiceResolveListener implements NsdManager.ResolveListener {
	public final BonjourService owner;

	public ServiceResolveListener(BonjourService bonjourService) {
		this.owner = bonjourService;
	}

	@Override
	public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
		Log.e(this.owner.tag, "Resolve failed with error code: " + errorCode);
	}

	@Override
	public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
		BonjourService bonjourService = this.owner;
		Log.d(bonjourService.tag, "Service resolved: " + nsdServiceInfo);
		var remoteAddress = new InetSocketAddress(nsdServiceInfo.getHost(), nsdServiceInfo.getPort());
		var serviceInfo = new TcpServerInfo(remoteAddress);
		NearbyManager nearbyManager = bonjourService.nearby;
		//We test if we're already connected to this TCP service
		var endPoints = nearbyManager.connections.values();
		Iterator<EndPoint> iterator = endPoints.iterator();
		Object found;
		// found has two roles: in the inner loop it holds the matching connection, and it is then
		// replaced by that connection's endpoint so the cast below yields the EndPoint. It stays
		// null when no endpoint matches.
		while(true) {
			found = null;
			if(!iterator.hasNext()) {
				break;
			}
			EndPoint candidate = iterator.next();
			for(Object connection : candidate.connections)
				if((connection instanceof OutgoingNearbyConnection) && Objects.equals(((OutgoingNearbyConnection) connection).remoteAddress, remoteAddress)) {
					found = connection;
					break;
				}
			if(found != null) {
				found = candidate;
				break;
			}
		}
		EndPoint connectedPeer = (EndPoint) found;
		if(connectedPeer == null || !connectedPeer.hasConnection(1))
			new OutgoingNearbyConnection(nearbyManager, serviceInfo, null).connect();
	}
}
