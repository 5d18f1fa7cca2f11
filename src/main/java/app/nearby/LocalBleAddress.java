/*
 * SocketAddress subclass with no host or port whose only behaviour is a fixed label.
 */
package app.nearby;

import java.net.SocketAddress;

public final class LocalBleAddress extends SocketAddress {
	@Override
	public final String toString() {
		return "LocalBLEAddress";
	}
}
