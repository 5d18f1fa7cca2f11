package app.nearby;

import android.bluetooth.BluetoothGattCharacteristic;

import app.ads2.AndroidActivity;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;

/**
 * GattChannel.doWriteBytes drops outgoing data while writeCharacteristic is null.
 */
public final class GattManager extends BleManager {

    public static final int NO_FLAGS = 0;

    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public final DeviceCallback callback;
    public GattCallbackHelper gattCallback;

    public GattManager(AndroidActivity context, DeviceCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Called by BleManager's constructor, before this constructor's body runs. */
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return this.gattCallback = new GattCallbackHelper(this);
    }

    /** The library's GATT callback type, which it keeps protected, open to GattCallbackHelper. */
    public abstract static class GattCallback extends BleManagerGattCallback {
    }

    // The library's requests, open to GattChannel and GattCallbackHelper.

    @Override
    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, int writeType) {
        return super.writeCharacteristic(characteristic, data, writeType);
    }

    @Override
    public ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        return super.setNotificationCallback(characteristic);
    }

    @Override
    public WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return super.enableNotifications(characteristic);
    }
}
