package app.nearby;

import android.bluetooth.BluetoothGattCharacteristic;

import app.ads2.AndroidActivity;

/**
 * GattChannel.x drops outgoing data while writeCharacteristic is null.
 */
public final class GattManager extends no.nordicsemi.android.ble.a_2 {

    public static final int NO_FLAGS = 0;

    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public final DeviceCallback callback;
    public final GattCallbackHelper gattCallback;

    public GattManager(AndroidActivity context, DeviceCallback callback) {
        super(context);
        this.callback = callback;
        this.gattCallback = new GattCallbackHelper(this);
    }
}
