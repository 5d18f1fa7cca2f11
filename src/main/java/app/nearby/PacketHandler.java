package app.nearby;

/**
 * Receives a payload together with the endpoint it belongs to.
 */
public abstract class PacketHandler {
	public abstract void handle(EndPoint endPoint, Object payload);
}
