package app.nearby;

import app.ads2.AndroidActivity;

// Nearby service that also keeps its nearby manager, activity holder and request code.
public final class PermissionRequest extends NearbyService {
	
	/**
	 * The request code and activity holder are only stored here; the superclass receives the
	 * activity, manager and permissions.
	 */
	public PermissionRequest(NearbyManager nearbyManager, ActivityHolder activityHolder, final AndroidActivity androidActivity, final String[] requiredPermissions, final int permissionRequestCode) {
		super(androidActivity, nearbyManager, requiredPermissions);
		this.requestCode = permissionRequestCode;
		this.activityHolder = activityHolder;
		this.nearby = nearbyManager;
	}
	
	public final NearbyManager nearby;
	public final int requestCode;
	public final ActivityHolder activityHolder;
}
