/*
 * Receives BLE advertising start results from Android and ignores both success and failure.
 */
package app.nearby;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

public final class AdvertiseListener extends AdvertiseCallback {
	@Override
	public final void onStartFailure(int errorCode) {
	}

	@Override
	public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
	}
}
