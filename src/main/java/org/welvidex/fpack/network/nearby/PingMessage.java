/*
 * Holds one mutable answering flag that toString prints; the no-argument constructor leaves it
 * false.
 */
package org.welvidex.fpack.network.nearby;

public final class PingMessage {

	private boolean answering;

	public PingMessage(boolean answering) {
		super();
		this.answering = answering;
	}

	public PingMessage() { super(); }

	public final boolean getAnswering() {
		return this.answering;
	}

	public final void setAnswering(boolean answering) {
		this.answering = answering;
	}

	public final String toString() {
		return "PingMessage[answering: " + this.answering + "]";
	}

}
