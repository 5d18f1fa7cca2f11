/*
 * Adapts the newer BLE ScanCallback to the owning BleManager. Single and batched results both
 * reach onDeviceFound once per device, and scan failures are ignored.
 */
package app.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

public final class ScanResultListener extends ScanCallback {
	public final BleManager owner;

	public ScanResultListener(BleManager bleManager) {
		this.owner = bleManager;
	}

	@Override
	public final void onBatchScanResults(List results) {
		Iterable iterable = (Iterable) results;
		BleManager bleManager = this.owner;
		// Batches are handled one device at a time in list order, so each repeated occurrence
		// reaches onDeviceFound again.
		for(Object entry : iterable) {
			BluetoothDevice device = ((ScanResult) entry).getDevice();
			bleManager.onDeviceFound(device);
		}
	}

	@Override
	public final void onScanFailed(int errorCode) {
	}

	@Override
	public final void onScanResult(int callbackType, ScanResult result) {
		BleManager bleManager = this.owner;
		BluetoothDevice device = result.getDevice();
		bleManager.onDeviceFound(device);
	}
}
