package app.nearby;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;

import app.ads2.AndroidActivity;
import app.callbacks.IndexedCallback;
import io.netty.buffer.ByteBuf;

/**
 * BLE GATT channel. Outgoing bytes are sent as writes to writeCharacteristic, and byte arrays held
 * in pendingWrites are handed out through w. Binding, half closure and the local address throw.
 */
public final class GattChannel extends ja.a_2 {

    public final BluetoothManager bluetoothManager;

    public final GattManager gatt;

    public final ArrayList pendingWrites;
    public boolean open;
    public BleDeviceAddress remoteAddress;

    public final ga.t0_2 config;

    public GattChannel(BluetoothManager bluetoothManager, AndroidActivity context) {
        this.bluetoothManager = bluetoothManager;
        this.gatt = new GattManager(context, new DeviceCallback(this));
        this.pendingWrites = new ArrayList<>();
        // Starts open; only e() clears it.
        this.open = true;
        this.config = new ga.t0_2(this);
        this.gatt.c = new DeviceCallback(this);
    }

    @Override
    public final boolean b() {
        return this.gatt.b.z;
    }

    @Override
    public final boolean y() {
        return false;
    }

    @Override
    public final ga.r_2 k0() {
        return this.config;
    }

    @Override
    public final boolean o() {
        return this.open;
    }

    @Override
    public final ga.w_2 z() {
        throw new GdxRuntimeException("Half closure is not supported");
    }

    @Override
    public final void d(SocketAddress localAddress) {
        throw new GdxRuntimeException("Outgoing channel can not be bound");
    }

    @Override
    public final SocketAddress n() {
        throw new GdxRuntimeException("Outgoing channel does not have access to the local address");
    }

    @Override
    public final SocketAddress r() {
        return this.remoteAddress;
    }

    @Override
    public final void s(SocketAddress remoteAddress, SocketAddress localAddress) {
        // Checked before the remote address is stored, so a refused attempt leaves remoteAddress
        // unchanged.
        if (!this.bluetoothManager.getAdapter().isEnabled()) {
            throw new GdxRuntimeException("Trying to connect through BLE while adapter is turned off");
        }
        BleDeviceAddress deviceAddress = (BleDeviceAddress) remoteAddress;
        // Stored before connecting, so r() returns it from this call on.
        this.remoteAddress = deviceAddress;
        GattManager manager = this.gatt;
        no.nordicsemi.android.ble.a0_2 connectRequest = new no.nordicsemi.android.ble.a0_2(deviceAddress.address);
        connectRequest.p = false;
        connectRequest.g(manager.b);
        connectRequest.f();
    }

    @Override
    public final void e() {
        this.open = false;
        GattManager manager = this.gatt;
        // unregisterReceiver throws if the receiver is not registered. That exception is swallowed
        // so closing still proceeds.
        try {
            manager.a.unregisterReceiver(manager.d);
        } catch (Exception ignored) {
        }
        manager.b.C0();
    }

    @Override
    public final int u() {
        // Total bytes queued in pendingWrites, summed under its lock.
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
    public final int w(ByteBuf buf) {
        int sum;
        // Summing and draining under one lock keeps the returned count equal to the bytes written,
        // and no array added in between is lost.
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
    public final void x(ByteBuf buf) {
        // Consumes all readable bytes even when no write characteristic is set.
        int size = buf.readableBytes();
        byte[] data = new byte[size];
        buf.readBytes(data);

        GattManager manager = this.gatt;
        BluetoothGattCharacteristic characteristic = manager.writeCharacteristic;
        if (characteristic != null) {
            no.nordicsemi.android.ble.k0_2 writeRequest = new no.nordicsemi.android.ble.k0_2(characteristic, data, size);

            writeRequest.h(manager.b);
            writeRequest.m = no.nordicsemi.android.ble.k0_2.t;
            writeRequest.e = new IndexedCallback(16, manager, data);
            writeRequest.f = new GattRequestCallback(manager, 0);
            writeRequest.a.z(writeRequest);
        }
    }
}
