package app.nearby;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import no.nordicsemi.android.ble.WriteRequest;

/**
 * Keeps a reference to the GattManager that creates it.
 */
public final class GattCallbackHelper extends GattManager.GattCallback {

    public final GattManager manager;

    public GattCallbackHelper(GattManager manager) {
        this.manager = manager;
    }

    /**
     * The server (BleServerChannel) takes writes on gattReadUuid and notifies on gattWriteUuid.
     */
    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(BleUuids.gattServiceUuid);
        if (service == null)
            return false;

        BluetoothGattCharacteristic notify = service.getCharacteristic(BleUuids.gattWriteUuid);
        if (notify == null)
            return false;

        // The notify characteristic is stored before the write one is looked up, so a missing
        // write characteristic still leaves notifyCharacteristic set.
        manager.notifyCharacteristic = notify;

        BluetoothGattCharacteristic write = service.getCharacteristic(BleUuids.gattReadUuid);
        if (write == null)
            return false;

        manager.writeCharacteristic = write;

        // The service is accepted only if the write characteristic supports write without response.
        return (write.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
    }

    @Override
    protected void initialize() {
        // The data callback is set before notifications are enabled, so early packets reach the
        // channel.
        manager.setNotificationCallback(manager.notifyCharacteristic).with(new DataReceiver(manager));

        WriteRequest request = manager.enableNotifications(manager.notifyCharacteristic);
        DeviceListener listener = new DeviceListener(manager, 0);
        request.done(listener);
        request.fail(listener);
        request.enqueue();
    }

    @Override
    protected void onDeviceDisconnected() {
        // Clearing these makes GattChannel.doWriteBytes drop data until services are found again.
        manager.writeCharacteristic = null;
        manager.notifyCharacteristic = null;
    }

    @Override
    protected void onServicesInvalidated() {
    }
}
