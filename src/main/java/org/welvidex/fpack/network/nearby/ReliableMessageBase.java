/*
 * Gives message types a mutable integer reliable id and requires each subclass to supply copy,
 * which makes a new message with a different id. The no-argument constructor leaves the id at 0.
 */
package org.welvidex.fpack.network.nearby;

public abstract class ReliableMessageBase {

	private int reliableId;

	public ReliableMessageBase(int reliableId) {
		super();
		this.reliableId = reliableId;
	}

	public abstract ReliableMessageBase copy(int newReliableId);

	public final int getReliableId() { return this.reliableId; }

	public final void setReliableId(int reliableId) { this.reliableId = reliableId; }

	public ReliableMessageBase() { super(); }

}
