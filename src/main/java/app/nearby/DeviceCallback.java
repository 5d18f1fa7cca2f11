package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

/**
 * The GattManager's connection observer: the channel turns active when the device is ready, and
 * a disconnect or a failed connect closes it. Nothing here reconnects it.
 */
public final class DeviceCallback implements ConnectionObserver {
    @NotNull
    public final GattChannel owner;

    public DeviceCallback(@NotNull GattChannel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onDeviceDisconnected(@NotNull BluetoothDevice device, int reason) {
        owner.pipeline().close();
    }

    @Override
    public void onDeviceFailedToConnect(@NotNull BluetoothDevice device, int reason) {
        owner.pipeline().close();
    }

    @Override
    public void onDeviceReady(@NotNull BluetoothDevice device) {
        owner.pipeline().fireChannelActive();
    }

    @Override
    public void onDeviceConnecting(@NotNull BluetoothDevice device) {
    }

    @Override
    public void onDeviceConnected(@NotNull BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnecting(@NotNull BluetoothDevice device) {
    }
}
