package app.nearby;

import app.ads2.AndroidActivity;

// Nearby service that also keeps its nearby manager, activity holder and transport kind (0 Wi-Fi, 1 BLE).
public final class PermissionRequest extends NearbyService {
	
	/**
	 * The kind and activity holder are only stored here; the superclass receives the
	 * activity, manager and permissions.
	 */
	public PermissionRequest(NearbyManager nearbyManager, ActivityHolder activityHolder, final AndroidActivity androidActivity, final String[] requiredPermissions, final int kind) {
		super(androidActivity, nearbyManager, requiredPermissions);
		this.kind = kind;
		this.activityHolder = activityHolder;
		this.nearby = nearbyManager;
	}
	
	public final NearbyManager nearby;
	public final int kind;
	public final ActivityHolder activityHolder;
}
