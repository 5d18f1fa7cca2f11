/*
 * Fixed UUIDs for a GATT service and its read and write characteristics, plus the standard client
 * characteristic configuration descriptor (0x2902).
 */
package app.nearby;

import java.util.UUID;

public abstract class BleUuids {

	public final static UUID
		gattServiceUuid = UUID.fromString("00001321-23ea-48f6-8767-420392957f36"),
		gattReadUuid = UUID.fromString("00001322-23ea-48f6-8767-420392957f36"),
		gattWriteUuid = UUID.fromString("00001323-23ea-48f6-8767-420392957f36"),
		clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
