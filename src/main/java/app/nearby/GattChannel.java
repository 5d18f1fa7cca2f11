/*
 * Old-blocking-IO Netty byte channel that carries its data over a BLE GATT connection run by a
 * GattManager. doConnect checks the adapter, stores the BleDeviceAddress and queues a connection
 * request. Reads drain every byte array queued in pendingWrites in one step. Writes copy the
 * outgoing bytes and queue them as a split write on the manager's writeCharacteristic.
 */
package app.nearby;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;

import app.ads2.AndroidActivity;
import app.callbacks.IndexedCallback;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelFuture;
import io.netty.channel.DefaultChannelConfig;
import io.netty.channel.FileRegion;
import io.netty.channel.oio.AbstractOioByteChannel;

/**
 * BLE GATT channel. Outgoing bytes are sent as writes to writeCharacteristic, and byte arrays held
 * in pendingWrites are handed out through doReadBytes. Binding, half closure and the local address throw.
 */
public final class GattChannel extends AbstractOioByteChannel {

    /**
     * Used only to check that the Bluetooth adapter is enabled before connecting.
     */
    public final BluetoothManager bluetoothManager;

    public final GattManager gatt;

    /**
     * Received byte arrays waiting to be read; each access in this class locks on the list itself.
     */
    public final ArrayList pendingWrites;
    public boolean open;
    public BleDeviceAddress remoteAddress;

    public final DefaultChannelConfig config;

    public GattChannel(BluetoothManager bluetoothManager, AndroidActivity context) {
        super(null);
        this.bluetoothManager = bluetoothManager;
        this.gatt = new GattManager(context, new DeviceCallback(this));
        this.pendingWrites = new ArrayList<>();
        // Starts open; only doClose() clears it.
        this.open = true;
        this.config = new DefaultChannelConfig(this);
        this.gatt.setConnectionObserver(new DeviceCallback(this));
    }

    @Override
    public final boolean isActive() {
        // Activity follows the manager's readiness, not the open flag, so a channel can be open
        // but not yet active while connecting.
        return this.gatt.isReady();
    }

    @Override
    public final boolean isInputShutdown() {
        return false;
    }

    @Override
    public final ChannelConfig config() {
        return this.config;
    }

    @Override
    public final boolean isOpen() {
        return this.open;
    }

    @Override
    public final ChannelFuture shutdownInput() {
        throw new GdxRuntimeException("Half closure is not supported");
    }

    @Override
    public final void doBind(SocketAddress localAddress) {
        throw new GdxRuntimeException("Outgoing channel can not be bound");
    }

    @Override
    public final SocketAddress localAddress0() {
        throw new GdxRuntimeException("Outgoing channel does not have access to the local address");
    }

    @Override
    public final SocketAddress remoteAddress0() {
        return this.remoteAddress;
    }

    @Override
    public final void doConnect(SocketAddress remoteAddress, SocketAddress localAddress) {
        if (!this.bluetoothManager.getAdapter().isEnabled()) {
            throw new GdxRuntimeException("Trying to connect through BLE while adapter is turned off");
        }
        // Only a BleDeviceAddress is accepted; any other SocketAddress type makes the cast throw.
        BleDeviceAddress deviceAddress = (BleDeviceAddress) remoteAddress;
        // Stored before connecting, so remoteAddress0() returns it from this call on.
        this.remoteAddress = deviceAddress;
        GattManager manager = this.gatt;
        // The channel turns active when the device is ready (DeviceCallback.onDeviceReady).
        manager.connect(deviceAddress.getDevice()).useAutoConnect(false).enqueue();
    }

    @Override
    public final void doDisconnect() {
        // Only queues the disconnect; the link may still be up when this returns.
        this.gatt.disconnect().enqueue();
    }

    @Override
    public final void doClose() {
        this.open = false;
        GattManager manager = this.gatt;
        // close() also unregisters the manager's receiver, ignoring one that is not registered.
        manager.close();
    }

    @Override
    public final int available() {
        // Total length of all queued arrays. Example: queued packets of 20 and 7 bytes give 27.
        int sum;
        synchronized (this.pendingWrites) {
            sum = 0;
            for (byte[] data : (ArrayList<byte[]>) this.pendingWrites) {
                sum += data.length;
            }
        }
        return sum;
    }

    @Override
    public final int doReadBytes(ByteBuf buf) {
        // Summing, copying and clearing all happen under one lock, so a packet added meanwhile is
        // neither lost nor counted without being written. Example: 20 and 7 byte packets are
        // written to buf in order, 27 is returned, and the list is left empty.
        int sum;
        synchronized (this.pendingWrites) {
            sum = 0;
            for (byte[] data : (ArrayList<byte[]>) this.pendingWrites) {
                sum += data.length;
            }
            for (byte[] data : (ArrayList<byte[]>) this.pendingWrites) {
                buf.writeBytes(data);
            }
            this.pendingWrites.clear();
        }
        return sum;
    }

    @Override
    public final void doWriteBytes(ByteBuf buf) {
        // The bytes are read out of buf before the characteristic check, so buf is consumed even
        // when nothing is sent.
        int size = buf.readableBytes();
        byte[] data = new byte[size];
        buf.readBytes(data);

        GattManager manager = this.gatt;
        BluetoothGattCharacteristic characteristic = manager.writeCharacteristic;
        // While writeCharacteristic is null, before services are found or after a disconnect, the
        // copied bytes are dropped.
        if (characteristic != null) {
            // Uses the characteristic's own write type.
            no.nordicsemi.android.ble.WriteRequest writeRequest = manager.writeCharacteristic(characteristic, data, characteristic.getWriteType());

            // Split into packets of the connection's MTU.
            writeRequest.split();
            // Both callbacks are attached before enqueue, so they are in place before the request
            // can finish.
            writeRequest.done(new IndexedCallback(16, manager, data));
            writeRequest.fail(new DeviceListener(manager, 0));
            writeRequest.enqueue();
        }
    }

    @Override
    public final void doWriteFileRegion(FileRegion region) {
        // File regions are ignored
    }
}
