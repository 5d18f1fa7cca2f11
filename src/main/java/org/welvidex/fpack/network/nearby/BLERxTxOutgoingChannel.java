/*
 * Runs the client side of a BLE RX/TX link as a channel. doConnect takes the BluetoothDevice out
 * of a BLEDeviceAddress and connects the nested BLERxTxManager. Outgoing bytes go out as one write
 * to the TX characteristic. RX payloads wait in a synchronized list until doReadBytes drains them
 * into the buffer. The connection observer closes the channel when the device disconnects or fails
 * to connect, and it calls n() on the pipeline once the device is ready. The manager holds the
 * characteristics that BLERxTxGattCallback finds, and DataReceivedCallbacks carries received bytes
 * back to this channel.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.c;

import unnamed.dp;
import unnamed.g60;
import unnamed.hg0;
import unnamed.ig2;
import unnamed.n60;
import unnamed.nv;
import unnamed.om;
import unnamed.q2;
import unnamed.r60;
import unnamed.uo;
import unnamed.vo;
import unnamed.xj;
import unnamed.y0;

public final class BLERxTxOutgoingChannel extends y0 {

	private final BLERxTxManager manager;

	/**
	 * Payloads from RX that have not been read yet. Every access synchronizes on this list,
	 * because the receive callback and the reads both change it.
	 */
	private final List<byte[]> incoming;

	private final BluetoothManager bt;

	private BLEDeviceAddress remoteAddress;

	private boolean open;

	private final g60 config;

	private final String tag = "BLEOutgoingChannel";

	public BLERxTxOutgoingChannel(BluetoothManager bt, Context activity, uo parent) {
		super(parent);

		this.bt = bt;

		// The callback reads incoming only when a payload arrives, not here, so it may be assigned
		// below.
		this.manager = new BLERxTxManager(activity, new DataReceivedCallbacks() {

			@Override
			public void onDataReceived(byte[] data) {
				synchronized (incoming) {
					incoming.add(data);
				}
			}
		});

		this.incoming = new ArrayList<byte[]>();
		// open starts true, and only doClose sets it false.
		this.open = true;

		this.config = new g60(this);

		this.manager.setConnectionObserver(new nv() {
			@Override
			public void onDeviceConnected(BluetoothDevice device) {
			}

			public void onDeviceConnecting(BluetoothDevice device) {
			}

			public void onDeviceDisconnected(BluetoothDevice device, int t) {
				BLERxTxOutgoingChannel.this.close();
			}

			public void onDeviceDisconnecting(BluetoothDevice device) {
			}

			// A failed connection closes the channel just as a disconnect does.
			public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
				BLERxTxOutgoingChannel.this.close();
			}

			public void onDeviceReady(BluetoothDevice device) {
				((n60) BLERxTxOutgoingChannel.this.pipeline()).n();
			}
		});
	}

	// Default-argument form: bit 4 of the mask leaves the parent unset
	public BLERxTxOutgoingChannel(BluetoothManager bt, Context activity, uo parent, int defaults, r60 marker) {
		// For example, defaults 12 gives 12 & 4 = 4, so the parent is dropped; defaults 8 gives 0
		// and keeps it.
		this(bt, activity, (defaults & 4) != 0 ? null : parent);
	}

	@Override
	public int available() {
		// Sums the queued payload lengths without removing them; for example, payloads of 20 and 5
		// bytes give 25.
		var count = 0;
		synchronized (incoming) {
			for (var data : incoming) {
				count += data.length;
			}
		}
		return count;
	}

	@Override
	public vo config() {
		return config;
	}

	@Override
	public void doBind(SocketAddress localAddress) {
		// This channel only connects outward, so binding always throws.
		throw new GdxRuntimeException("Outgoing channel can not be bound");
	}

	@Override
	public void doClose() {
		open = false;
		manager.close();
	}

	@Override
	public void doConnect(SocketAddress remoteAddress, SocketAddress localAddress) {
		// With the adapter off, this throws without connecting and remoteAddress keeps its
		// previous value.
		if (!bt.getAdapter().isEnabled()) {
			q2.l("Trying to connect through BLE while adapter is turned off");
			throw new GdxRuntimeException("Trying to connect through BLE while adapter is turned off");
		}
		// Any address type other than BLEDeviceAddress fails this cast with ClassCastException.
		this.remoteAddress = (BLEDeviceAddress) remoteAddress;

		BluetoothDevice device = this.remoteAddress.getDevice();
		manager.connect(device).f();
	}

	public void doDisconnect() {
		manager.disconnect();
	}

	@Override
	public int doReadBytes(om buf) {
		// Totals the lengths, copies every payload in arrival order and clears the list, all under
		// one lock, so no payload added in between is counted without being copied. An empty list
		// returns 0.
		var sum = 0;
		synchronized (incoming) {
			for (var data : incoming) {
				sum += data.length;
			}

			for (var data : incoming) {
				buf.writeBytes(data);
			}
			incoming.clear();
		}
		return sum;
	}

	public void doWriteFileRegion(hg0 regionInput) {
		// File regions are ignored
	}

	@Override
	public void doWriteBytes(om buf) {
		// All readable bytes become one array and one characteristic write. If txCharacteristic is
		// null, send returns without sending, and the bytes are already consumed from buf.
		var size = buf.readableBytes();
		var data = new byte[size];
		buf.readBytes(data);
		manager.send(data);
	}

	@Override
	public boolean isActive() {
		// Activity follows manager.isReady(), not the open flag.
		return manager.isReady();
	}

	@Override
	public boolean isInputShutdown() {
		// Always false, since shutdownInput throws instead of closing input.
		return false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public SocketAddress localAddress0() {
		throw new GdxRuntimeException("Outgoing channel does not have access to the local address");
	}

	@Override
	public SocketAddress remoteAddress0() {
		return remoteAddress;
	}

	@Override
	public dp shutdownInput() {
		throw new GdxRuntimeException("Half closure is not supported");
	}

	public static final class BLERxTxManager extends c {

		private final String tag = "BLEManager";

		/**
		 * These fields are package-private so that BLERxTxGattCallback can read and set them.
		 */
		final DataReceivedCallbacks dataReceivedCallback;
		private final BLERxTxGattCallback gattCallback;

		/**
		 * Set during service discovery by BLERxTxGattCallback and nulled on disconnect.
		 */
		BluetoothGattCharacteristic txCharacteristic;
		BluetoothGattCharacteristic rxCharacteristic;

		public BLERxTxManager(Context context, DataReceivedCallbacks dataReceivedCallback) {
			super(context);
			this.dataReceivedCallback = dataReceivedCallback;
			// The callback gets this manager, and getGattCallback returns this one instance every
			// time.
			this.gattCallback = new BLERxTxGattCallback(this);
		}

		@Override
		public xj getGattCallback() {
			return gattCallback;
		}

		public final void send(byte[] data) {
			BluetoothGattCharacteristic characteristic = txCharacteristic;
			// Returns early before discovery or after a disconnect, so the data is dropped.
			if (characteristic == null) {
				return;
			}

			ig2 request = writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			request.q = ig2.x;
			request.g = device -> {
			};
			request.h = (device, status) -> {
			};
			request.f();
		}

	}
	/**
	 * Receives each non-null RX payload; the channel's implementation appends it to incoming.
	 */
	public static interface DataReceivedCallbacks {

		public void onDataReceived(byte[] data);
	}
}
