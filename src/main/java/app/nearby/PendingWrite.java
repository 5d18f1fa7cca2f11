/*
 * One byte array queued for a device channel; offset counts bytes already sent as notifications.
 */
package app.nearby;

import kotlin.jvm.internal.Intrinsics;

public final class PendingWrite {
	public final BluetoothChannel channel;
	public final byte[] data;
	public int offset;
	
	public PendingWrite(BluetoothChannel channel, byte[] data) {
		Intrinsics.checkNotNullParameter(channel, "channel");
		this.channel = channel;
		this.data = data;
	}
	
}
