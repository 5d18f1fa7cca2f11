/*
 * Nordic BLE data callback that appends each received value to the pendingWrites queue of the
 * GattChannel reached through GattManager's connection callback. The append happens under the
 * queue's lock, so the channel's read path sees whole chunks. Notifications whose value is null
 * are skipped.
 */
package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

public final class DataReceiver implements DataReceivedCallback {
    public final GattManager owner;

    public DataReceiver(GattManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(@NotNull BluetoothDevice device, @NotNull Data data) {
        final byte[] value = data.getValue();
        if (value == null) return;

        final DeviceCallback callback = this.owner.callback;
        final GattChannel gattChannel = callback.owner;

        synchronized (gattChannel.pendingWrites) {
            gattChannel.pendingWrites.add(value);
        }
    }
}
