package app.nearby;

import kotlin.collections.ArraysKt;

// A message listing the connection points of a peer.
public final class ConnectionPoints {

	// Connection points to connect to
	public final Object[] connectionPoints;

	/**
	 * The array is kept as given, not copied, so later changes by the caller show up here.
	 */
	public ConnectionPoints(Object[] connectionPoints) {
		this.connectionPoints = connectionPoints;
	}

	@Override
	public final String toString() {
		return "ConnectionPoints[" + ArraysKt.joinToString(connectionPoints, ", ", "", "", -1, "...", null) + ']';
	}
}
