package app.nearby;

import android.bluetooth.BluetoothDevice;

import org.jetbrains.annotations.NotNull;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Success and failure of GattManager's requests (enabling notifications, a write).
 */
public final class DeviceListener implements SuccessCallback, FailCallback {
    public final int index;
    @NotNull
    public final GattManager owner;

    public DeviceListener(@NotNull GattManager owner, int index) {
        super();
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onRequestCompleted(@NotNull BluetoothDevice device) {
        // Nothing to do for these events
    }

    @Override
    public void onRequestFailed(@NotNull BluetoothDevice device, int status) {
        // Nothing to do for these events
    }
}
