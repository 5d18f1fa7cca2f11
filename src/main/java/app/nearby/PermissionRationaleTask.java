/*
 * Shows a permission rationale dialog on the owner's activity. OK hands off to a
 * PermissionRequestListener that requests the permission, and Cancel only dismisses the dialog.
 */
package app.nearby;

import android.app.AlertDialog;

import org.welvidex.fpack.lite.R;

public final class PermissionRationaleTask implements Runnable {
	public final int kind;
	public final BleManager owner;

	public PermissionRationaleTask(BleManager bleManager, int kind) {
		this.kind = kind;
		this.owner = bleManager;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		BleManager bleManager = this.owner;
		// Kind 0 leads to request kind 1 (BLUETOOTH), and any other kind leads to request kind 0
		// (coarse location); both use the same message.
		switch(kind) {
			case 0:
				new AlertDialog.Builder(bleManager.activity).setMessage(R.string.bluetooth_discovery_info_permission).setPositiveButton(android.R.string.ok, new PermissionRequestListener(bleManager, 1)).setNegativeButton(android.R.string.cancel, null).create().show();
				return;
			default:
				new AlertDialog.Builder(bleManager.activity).setMessage(R.string.bluetooth_discovery_info_permission).setPositiveButton(android.R.string.ok, new PermissionRequestListener(bleManager, 0)).setNegativeButton(android.R.string.cancel, null).create().show();
				return;
		}
	}
}
