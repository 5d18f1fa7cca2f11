/*
 * Message type with no fields; only its class and its toString text carry meaning.
 */
package org.welvidex.gsm.multiplayer;

public class HandShakeDone {

	public HandShakeDone() {

	}

	@Override
	public String toString() {
		return "HandShakeDone";
	}
}
