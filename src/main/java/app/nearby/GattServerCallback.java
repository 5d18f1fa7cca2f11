/*
 * Turns GATT server events into state changes on BleServerChannel. Data a client writes to the
 * read characteristic is answered if asked and appended to that device's pendingWrites. A write to
 * the client configuration descriptor binds the device, fires channelActive once and starts the
 * notification pump, which onNotificationSent keeps running one chunk at a time. A disconnect
 * removes the device from devices and fires channelInactive, and MTU updates set the chunk size.
 * Every response is skipped while the channel's gattServer is null, as after doClose.
 */
package app.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class GattServerCallback extends BluetoothGattServerCallback {
	public final BleServerChannel channel;
	
	public GattServerCallback(BleServerChannel channel) {
		super();
		this.channel = channel;
	}
	
	public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
		Intrinsics.checkNotNullParameter(device, "device");
		Intrinsics.checkNotNullParameter(characteristic, "characteristic");
		UUID value = characteristic.getUuid();
		// Only the notify characteristic is readable: it answers success with no value, and any
		// other characteristic answers failure. The requested offset is not used.
		if (Intrinsics.areEqual(value, BleUuids.gattWriteUuid)) {
			BluetoothGattServer server = this.channel.gattServer;
			if (server != null) {
				server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, (byte[]) null);
			}
		} else {
			BluetoothGattServer server = this.channel.gattServer;
			if (server != null) {
				server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, (byte[]) null);
			}
		}
		
	}
	
	public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		Intrinsics.checkNotNullParameter(device, "device");
		Intrinsics.checkNotNullParameter(characteristic, "characteristic");
		Intrinsics.checkNotNullParameter(value, "value");
		if (Intrinsics.areEqual(characteristic.getUuid(), BleUuids.gattReadUuid)) {
			BluetoothGattServer server;
			if (responseNeeded) {
				server = this.channel.gattServer;
				if (server != null) {
					// The response echoes the received offset and value.
					server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
				}
			}
			
			// Each written value is appended as one whole element, in arrival order, under the
			// lock on pendingWrites.
			BluetoothChannel deviceChannel = BleServerChannel.getDevice(this.channel, device);
			synchronized(deviceChannel.pendingWrites) {
				deviceChannel.pendingWrites.add(value);
			}
		} else if (responseNeeded) {
			BluetoothGattServer server = this.channel.gattServer;
			if (server != null) {
				server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, value);
			}
		}
		
	}
	
	public final void onConnectionStateChange(BluetoothDevice device, int statusCode, int newState) {
		Intrinsics.checkNotNullParameter(device, "device");
		// Called for every state change, so a connect registers the device in devices and the next
		// doReadMessages hands it to the pipeline.
		BluetoothChannel bluetoothChannel = BleServerChannel.getDevice(this.channel, device);
		// 0 is STATE_DISCONNECTED. The device is dropped under the devices lock, so a later
		// connection creates a fresh channel; the old one is unbound, so it is no longer active.
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			BleServerChannel channel = this.channel;
			synchronized(channel.devices) {
				channel.devices.remove(device);
				bluetoothChannel.bound = false;
				bluetoothChannel.pipeline().fireChannelInactive();
			}
		}
		
	}
	
	public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
		Intrinsics.checkNotNullParameter(device, "device");
		Intrinsics.checkNotNullParameter(descriptor, "descriptor");
		// Any descriptor read succeeds with no value.
		BluetoothGattServer server = this.channel.gattServer;
		if (server != null) {
			server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, (byte[]) null);
		}
		
	}
	
	public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		Intrinsics.checkNotNullParameter(device, "device");
		Intrinsics.checkNotNullParameter(descriptor, "descriptor");
		if (responseNeeded) {
			BluetoothGattServer server = this.channel.gattServer;
			if (server != null) {
				server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
		}
		
		// Writing the client configuration descriptor marks the device bound, unless the write
		// disables notifications. channelActive fires only when isActive() changes from false to
		// true, so repeated writes do not fire it again.
		if (Intrinsics.areEqual(descriptor.getUuid(), BleUuids.clientConfigDescriptorUuid)
				&& !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
			BluetoothChannel deviceChannel = BleServerChannel.getDevice(this.channel, device);
			boolean wasActive = deviceChannel.isActive();
			deviceChannel.bound = true;
			if (deviceChannel.isActive() && !wasActive) {
				deviceChannel.pipeline().fireChannelActive();
			}
			
			// Starts sending whatever is already queued for channels that are now active.
			BleServerChannel.scheduleNotification(this.channel);
		}
		
	}
	
	public final void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
		Intrinsics.checkNotNullParameter(device, "device");
		// Every execute-write request is acknowledged with success, whether execute is true or
		// false.
		BluetoothGattServer server = this.channel.gattServer;
		if (server != null) {
			server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, (byte[]) null);
		}
		
	}
	
	public final void onMtuChanged(BluetoothDevice device, int mtu) {
		Intrinsics.checkNotNullParameter(device, "device");
		// Stored on the device channel; sendNextNotification sizes chunks as this value minus 3.
		BleServerChannel.getDevice(this.channel, device).mtu = mtu;
	}
	
	public final void onNotificationSent(BluetoothDevice device, int status) {
		// The status is not checked: any completion frees the single notification slot and sends
		// the next chunk.
		this.channel.notifying = false;
		BleServerChannel.scheduleNotification(this.channel);
	}
	
	public final void onServiceAdded(int status, BluetoothGattService service) {
		// The result of adding the service is not acted on.
		Intrinsics.checkNotNullParameter(service, "service");
	}
}
