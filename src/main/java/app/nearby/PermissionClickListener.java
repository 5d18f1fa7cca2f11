package app.nearby;

import android.Manifest;
import android.content.DialogInterface;

// Requests the permissions of a nearby listener when a dialog button is clicked.
public final class PermissionClickListener implements DialogInterface.OnClickListener {
	 
	public PermissionClickListener(NearbyListener nearbyListener, int kind) {
		this.kind = kind;
		this.target = nearbyListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// kind selects the target's class: 0 casts to BleInterface and asks only for
		// Bluetooth; any other value casts to NearbyService. A target of the wrong class fails the
		// cast.
		switch (kind) {
		case 0:
			BleInterface bleInterface = (BleInterface) this.target;
			String[] permissions = new String[] {Manifest.permission.BLUETOOTH};
			bleInterface.context.requestPermissions(permissions, bleInterface.requestCode);
			return;
		default:
			NearbyService service = (NearbyService) this.target;
			service.activity.requestPermissions(service.requiredPermissions, service.permissionRequestCode);
		}
	}
	
	public final NearbyListener target;
	public final int kind;
}
