/*
 * Exposes a Bluetooth LE GATT server as a Netty server channel. doBind opens the server through
 * BluetoothManager and publishes one primary service with two characteristics. GattServerCallback
 * then records each remote device in devices, and doReadMessages passes every device channel not
 * yet accepted up the pipeline. Outgoing bytes travel the other way: sendNextNotification cuts the
 * PendingWrite entries in notificationQueue into MTU-sized chunks. It keeps one notification in
 * flight at a time through the notifying flag and continues when the callback reports the chunk
 * sent. isActive follows gattServer, which doBind sets and doClose clears.
 */
package app.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelMetadata;
import io.netty.channel.ChannelOutboundBuffer;
import io.netty.channel.DefaultChannelConfig;
import io.netty.channel.ServerChannel;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.oio.AbstractOioMessageChannel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Channel backed by a GATT server. Clients write data to the read characteristic and receive data
 * as notifications on the write characteristic. Each connected device becomes a BluetoothChannel
 * that doReadMessages hands to the pipeline once.
 */
public final class BleServerChannel extends AbstractOioMessageChannel implements ServerChannel {
	public static final int DEFAULT_STATE;
	public final Context context;
	public final BluetoothManager bluetoothManager;
	/**
	 * Null before doBind, after doClose, or when openGattServer returned null; callbacks skip
	 * their responses while it is null.
	 */
	public BluetoothGattServer gattServer;
	public final BluetoothGattService service;
	public final BluetoothGattCharacteristic notifyCharacteristic;
	public final Handler handler;
	/**
	 * The write whose chunks are partly sent; sendNextNotification finishes it before picking
	 * another queued write.
	 */
	public PendingWrite pendingWrite;
	/**
	 * Netty metadata: no disconnect separate from close, and at most one message per read loop.
	 */
	public final ChannelMetadata metadata;
	public final DefaultChannelConfig config;
	public final LocalAddress localId;
	/**
	 * Keyed by BluetoothDevice with BluetoothChannel values; insertion order makes drainDevices
	 * hand devices out in the order they were first seen. Puts and removes happen under a lock on
	 * this map.
	 */
	public final LinkedHashMap devices;
	/**
	 * True while a notification is out and its onNotificationSent has not arrived; it stops
	 * sendNextNotification from sending another.
	 */
	public boolean notifying;
	/**
	 * FIFO of PendingWrite; a write leaves it once its last chunk is sent or its channel stops
	 * being active.
	 */
	public final LinkedList notificationQueue;
	public final GattServerCallback gattCallback;
	public final String tag;
	
	public BleServerChannel(Context context, BluetoothManager bt, NearbyManager nearby) {
		// No parent channel, as this is the top-level server channel.
		super(null);
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(bt, "bt");
		Intrinsics.checkNotNullParameter(nearby, "nearby");
		this.context = context;
		this.bluetoothManager = bt;
		this.service = new BluetoothGattService(BleUuids.gattServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Clients send data by writing without response to this characteristic; GattServerCallback
		// queues each written value on the device's channel.
		BluetoothGattCharacteristic readCharacteristic = new BluetoothGattCharacteristic(BleUuids.gattReadUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		// Data for clients goes out as notifications of this characteristic, and reads of it
		// answer success with no value.
		this.notifyCharacteristic = new BluetoothGattCharacteristic(BleUuids.gattWriteUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		this.handler = new Handler(this.context.getMainLooper());
		this.metadata = new ChannelMetadata(false, 1);
		this.config = new DefaultChannelConfig(this);
		this.tag = "BLEServerChannel";
		this.localId = new LocalAddress("ble:" + nearby.localDevice.getUuid());
		
		// The client configuration descriptor lets a client subscribe, and GattServerCallback
		// treats a write to it as the device binding. It has to be on the characteristic before
		// doBind adds the service to the server.
		this.notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		this.service.addCharacteristic(this.notifyCharacteristic);
		this.service.addCharacteristic(readCharacteristic);
		this.devices = new LinkedHashMap();
		this.notificationQueue = new LinkedList();
		this.gattCallback = new GattServerCallback(this);
	}
	
	/**
	 * Returns the channel for a device, creating and registering one the first time. Callbacks
	 * that take a device (writes, state changes, MTU) go through here, so the first of them
	 * registers the device.
	 */
	public static final BluetoothChannel getDevice(BleServerChannel channel, BluetoothDevice bluetoothDevice) {
		BluetoothChannel device = (BluetoothChannel)channel.devices.get(bluetoothDevice);
		if (device == null) {
			device = new BluetoothChannel(channel, bluetoothDevice);
			synchronized(channel.devices) {
				channel.devices.put(bluetoothDevice, device);
			}
		}
		
		return device;
	}
	
	
	public static final void scheduleNotification(BleServerChannel channel) {
		// Bluetooth callbacks arrive off the main thread; posting to the main looper's handler
		// makes sendNextNotification run on the main thread in both branches.
		if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
			channel.handler.post(channel::sendNextNotification);
		} else {
			channel.sendNextNotification();
		}
		
	}
	
	@Override
	public final SocketAddress remoteAddress() {
		return null;
	}
	
	@Override
	public final SocketAddress remoteAddress0() {
		return null;
	}
	
	@Override
	public final ChannelMetadata metadata() {
		return this.metadata;
	}
	
	@Override
	public final boolean isActive() {
		return this.gattServer != null;
	}
	
	@Override
	public final boolean isOpen() {
		// Open while the adapter is enabled, whether or not a server is bound.
		return this.bluetoothManager.getAdapter().isEnabled();
	}
	
	@Override
	public final SocketAddress localAddress0() {
		return NetUtils.LOCAL_BLE_ADDRESS;
	}
	
	@Override
	public final void doBind(SocketAddress localAddress) {
		Intrinsics.checkNotNullParameter(localAddress, "localAddress");
		// Only the LOCAL_BLE_ADDRESS instance is accepted, by identity. If openGattServer returns
		// null, no service is added and isActive() stays false.
		if (localAddress == NetUtils.LOCAL_BLE_ADDRESS) {
			this.gattServer = this.bluetoothManager.openGattServer(this.context, this.gattCallback);
			BluetoothGattServer server = this.gattServer;
			if (server != null) {
				server.addService(this.service);
			}
			
		} else {
			throw new GdxRuntimeException("Invalid address to bind the BLE channel: " + localAddress);
		}
	}
	
	@Override
	public final void doConnect(SocketAddress remoteAddress, SocketAddress localAddress) {
		// This server channel only accepts; connecting, outbound writes and disconnecting all
		// throw, and bytes for devices leave through notificationQueue instead.
		Intrinsics.checkNotNullParameter(remoteAddress, "remoteAddress");
		Intrinsics.checkNotNullParameter(localAddress, "localAddress");
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void doClose() {
		BluetoothGattServer server = this.gattServer;
		if (server != null) {
			server.close();
		}
		
		// Cleared after close so isActive() reports the channel as inactive.
		this.gattServer = null;
	}
	
	@Override
	public final Object filterOutboundMessage(Object msg) {
		Intrinsics.checkNotNullParameter(msg, "msg");
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void doWrite(ChannelOutboundBuffer in) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected final int doReadMessages(List<Object> buf) {
		return this.drainDevices(buf);
	}
	
	@Override
	protected final void doDisconnect() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final ChannelConfig config() {
		return this.config;
	}
	
	/**
	 * Two passes under the devices lock: first collect every device channel whose accepted flag is
	 * false, then set the flag and append it. With A already accepted and B and C not, the buffer
	 * gets B then C and 2 is returned; the next call returns 0 until a new device appears.
	 */
	public final int drainDevices(List buffer) {
		Intrinsics.checkNotNullParameter(buffer, "buffer");
		int before = buffer.size();
		synchronized(this.devices) {
			LinkedHashMap devices = this.devices;
			LinkedHashMap pendingDevices = new LinkedHashMap();
			for (Map.Entry entry : (Set<Map.Entry>) devices.entrySet()) {
				if (!((BluetoothChannel)entry.getValue()).accepted) {
					pendingDevices.put(entry.getKey(), entry.getValue());
				}
			}
			
			for (Map.Entry entry : (Set<Map.Entry>) pendingDevices.entrySet()) {
				((BluetoothChannel)entry.getValue()).accepted = true;
				buffer.add(entry.getValue());
			}
		}
		
		if (buffer.size() > before) {
			return buffer.size() - before;
		} else {
			return 0;
		}
	}
	
	/**
	 * Sends one chunk and returns; the next chunk goes out from onNotificationSent, which clears
	 * notifying and calls scheduleNotification again.
	 */
	public final void sendNextNotification() {
		if (this.notifying) {
			return;
		}
		
		PendingWrite pending = this.pendingWrite;
		String tag = this.tag;
		LinkedList notificationQueue = this.notificationQueue;
		
		if (pending != null && !pending.channel.isActive()) {
			// The device of the partly sent write is gone, so its remaining chunks are dropped.
			notificationQueue.remove(pending);
			this.pendingWrite = null;
			pending = null;
		}
		
		// With no partial write in progress, the first queued write whose channel's isActive() is true is
		// picked. Writes for other channels stay queued.
		if (pending == null) {
			Iterator iterator = notificationQueue.iterator();
			
			Object element;
			while(true) {
				if (!iterator.hasNext()) {
					element = null;
					break;
				}
				
				element = iterator.next();
				PendingWrite it = (PendingWrite)element;
				if (it.channel.isActive()) {
					break;
				}
			}
			
			pending = (PendingWrite)element;
			if (pending == null) {
				Log.d(tag, "Notification queue is empty");
				this.notifying = false;
				return;
			}
		}
		
		BluetoothChannel target = pending.channel;
		// Three bytes of each ATT packet are header, so a chunk holds at most mtu minus 3. With
		// mtu 23 and 45 bytes of data, chunks are bytes 0 to 20 and 20 to 40, with the write kept
		// in pendingWrite; then 40 to 45, which also removes it from the queue.
		int mtu = target.mtu - 3;
		byte[] chunk = pending.data;
		int length = chunk.length;
		int offset = pending.offset;
		if (length - offset > mtu) {
			this.pendingWrite = pending;
			chunk = Arrays.copyOfRange(chunk, offset, mtu + offset);
		} else {
			this.pendingWrite = null;
			notificationQueue.remove(pending);
			int start = pending.offset;
			// A write that fits in one chunk from offset 0 is sent as its own array without
			// copying.
			if (start != 0) {
				chunk = Arrays.copyOfRange(chunk, start, chunk.length);
			}
		}
		
		pending.offset += chunk.length;
		// Set before sending; both failure paths below clear it so the queue is not left waiting
		// for an onNotificationSent that will not come.
		this.notifying = true;
		BluetoothGattCharacteristic characteristic = this.notifyCharacteristic;
		characteristic.setValue(chunk);
		
		try {
			BluetoothGattServer server = this.gattServer;
			if (server != null) {
				// Passing true asks the client to confirm each chunk.
				server.notifyCharacteristicChanged(target.device, characteristic, true);
			} else {
				this.notifying = false;
			}
		} catch (Exception e) {
			Log.e(tag, "Gatt notification failed in nextNotificationOnUIThread: ", e);
			this.notifying = false;
		}
	}
	
	static {
		DEFAULT_STATE = 0;
	}
}
