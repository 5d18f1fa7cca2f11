package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

import callback.DataCallback;
import data.ReceivedData;

public final class DataReceiver implements DataCallback {
    public final GattManager owner;

    public DataReceiver(GattManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(@NotNull BluetoothDevice device, @NotNull ReceivedData data) {
        final byte[] value = data.value;
        if (value == null) return;

        final DeviceCallback callback = this.owner.callback;
        final GattChannel gattChannel = callback.owner;

        synchronized (gattChannel.pendingWrites) {
            gattChannel.pendingWrites.add(value);
        }
    }
}
