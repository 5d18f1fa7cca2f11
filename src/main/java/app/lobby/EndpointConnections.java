/*
 * Holds an endpoint array and an int array side by side, and is registered with Kryo so it can be
 * sent as a message.
 */
package app.lobby;

import app.nearby.EndPointInfo;

public final class EndpointConnections {
	public final EndPointInfo[] endpoints;
	public final int[] connections;

	public EndpointConnections(EndPointInfo[] endpoints, int[] connections) {
		this.endpoints = endpoints;
		this.connections = connections;
	}

	public final int[] getConnections() {
		return this.connections;
	}

	public final EndPointInfo[] getEndpoints() {
		return this.endpoints;
	}
}
