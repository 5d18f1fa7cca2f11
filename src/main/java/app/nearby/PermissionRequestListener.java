/*
 * Handles OK in a dialog by asking the owner's activity for one runtime permission, passing the
 * owner's matching request code so the result can be told apart.
 */
package app.nearby;

import android.Manifest;
import android.content.DialogInterface;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final BleManager owner;

	public PermissionRequestListener(BleManager bleManager, int kind) {
		this.kind = kind;
		this.owner = bleManager;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		BleManager bleManager = this.owner;
		// Kind 0 requests coarse location with locationRequestCode; any other kind requests
		// BLUETOOTH with bluetoothRequestCode. The index of the clicked button is ignored.
		switch(kind) {
			case 0:
				String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
				int locationRequestCode = bleManager.locationRequestCode;
				bleManager.activity.requestPermissions(locationPermissions, locationRequestCode);
				return;
			default:
				String[] bluetoothPermissions = {Manifest.permission.BLUETOOTH};
				int bluetoothRequestCode = bleManager.bluetoothRequestCode;
				bleManager.activity.requestPermissions(bluetoothPermissions, bluetoothRequestCode);
				return;
		}
	}
}
