package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

import callback.DeviceEventCallback;
import callback.DeviceStateCallback;

public final class DeviceListener implements DeviceEventCallback, DeviceStateCallback {
    public final int index;
    @NotNull
    public final GattManager owner;

    public DeviceListener(@NotNull GattManager owner, int index) {
        super();
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onDeviceEvent(@NotNull BluetoothDevice device) {
        // Nothing to do for these events
    }
}
