/*
 * Adapts the legacy LE scan callback to the owning BleManager, forwarding only the found device
 * and discarding signal strength and the scan record.
 */
package app.nearby;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public final class LeScanListener implements BluetoothAdapter.LeScanCallback {
	public final BleManager owner;

	public LeScanListener(BleManager bleManager) {
		this.owner = bleManager;
	}

	@Override
	public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		BleManager bleManager = this.owner;
		bleManager.onDeviceFound(bluetoothDevice);
	}
}
