package app.nearby;

/**
 * Receives a payload together with the endpoint it belongs to.
 */
public abstract class PacketHandler {
	public abstract void handle(EndPoint endPoint, Object payload);

	/**
	 * The task posted to the app thread when an end point gets connected (kind 0), disconnected
	 * (kind 1) or newly known (kind 2).
	 */
	public abstract Runnable endpointTask(EndPoint endPoint, int kind);
}
