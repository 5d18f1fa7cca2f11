package org.welvidex.fpack.network.nearby;

/** This class is a message to be sent as the last handshake message to indicate that the handshake has been completed successfully
 * */
public final class HandShakeDone {
	/**
	 * Carries no data; its type alone marks the end of the handshake.
	 */
	@Override
	public String toString() {
		return "HandShakeDone";
	}
}
