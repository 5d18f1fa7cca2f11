/*
 * Pairs a reliable id from the base class with an arbitrary payload. copy keeps the same payload
 * reference and gives it a new id. getData throws when no payload has been set, so an instance
 * made with the no-argument constructor must receive setData before getData or toString is called.
 */
package org.welvidex.fpack.network.nearby;

import kotlin.jvm.internal.Intrinsics;

public final class ReliableMessage extends ReliableMessageBase {

	public Object data;

	public ReliableMessage(int reliableId, Object data) {
		super();
		this.setReliableId(reliableId);
		this.setData(data);
	}


	public ReliableMessage() { super(); }

	@Override
	public ReliableMessage copy(int newReliableId) {
		return new ReliableMessage(newReliableId, this.getData());
	}

	public final Object getData() {
		// A null field, from the no-argument constructor or setData(null), makes the Kotlin
		// runtime throw UninitializedPropertyAccessException naming data.
		var dt = this.data;
		if (dt != null) {
			return dt;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("data");
			throw null;
		}
	}

	public final void setData(Object dt) {
		this.data = dt;
	}

	public final String toString() {
		int rid = this.getReliableId();
		return "ReliableMessage[#" + rid + ", " + this.getData() + "]";
	}

}
