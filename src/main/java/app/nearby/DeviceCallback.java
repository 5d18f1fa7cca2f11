package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

public final class DeviceCallback {
    @NotNull
    public final GattChannel owner;

    public DeviceCallback(@NotNull GattChannel owner) {
        super();
        this.owner = owner;
    }

    public void onDeviceFound(@NotNull BluetoothDevice device) {
        owner.pipeline.close();
    }
}
