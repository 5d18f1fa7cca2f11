package app.callbacks;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Request callback whose work is chosen by kind. 16: a GATT write of data through the manager
 * (GattChannel.doWriteBytes) completed; it is logged through the manager's logger.
 */
public final class IndexedCallback implements SuccessCallback {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public IndexedCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onRequestCompleted(BluetoothDevice device) {
        switch (this.kind) {
            case 16:
                ((BleManager) this.owner).log(Log.VERBOSE, "Sent " + ((byte[]) this.payload).length + " bytes to " + device.getAddress());
                return;
            default:
        }
    }
}
