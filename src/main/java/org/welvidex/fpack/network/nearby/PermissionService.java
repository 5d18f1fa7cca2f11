/*
 * Wraps a nearby service that a subclass builds only once every listed permission is granted.
 * Advertise, discover and running flags live here and are pushed to the inner service when it is
 * created and whenever they change. Starting adds the permission callback to the activity and then
 * either creates the service at once or asks for permissions, through a rationale dialog or
 * directly, with one fixed request code. A later result for that code with all grants creates the
 * service. Stopping stops the inner service and drops it, so the next start builds a fresh one.
 */
package org.welvidex.fpack.network.nearby;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.welvidex.fpack.lite.R;

import unnamed.g8;
import unnamed.hp0;
import unnamed.j2;
import unnamed.tc0;
import unnamed.xp3;

public abstract class PermissionService implements NearbyService {

	private final hp0 activity;
	private final Nearby nearby;
	private final String[] permissions;
	private final int PERMISSION_REQUEST;
	private final String tag;
	private final g8 permissionService;
	private boolean advertise;
	private boolean discover;
	private boolean running;
	private NearbyService service;

	public PermissionService(hp0 activity, Nearby nearby, String[] permissions) {
		super();
		this.activity = (activity);
		this.nearby = (nearby);
		this.permissions = permissions;
		// Results are matched on this code; results carrying any other request code are ignored by
		// the callback below.
		PERMISSION_REQUEST = 65332;
		tag = "PermissionService";
		permissionService = new g8() {
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions,
												   int[] grantResults) {
				if (requestCode == PERMISSION_REQUEST) {
					// An empty result array, or any nonzero entry in it, leaves the service
					// uncreated while the running flag stays as it was.
					if (!(grantResults.length == 0)) {
						// Every requested permission must have been granted
						for (int grantResult : grantResults) {
							if (grantResult != 0)
								return;
						}

						setupService();
					}
				}
			}
		};
	}

	/**
	 * May return null, in which case nothing is stored and setupService can try again on the next
	 * start or permission result.
	 */
	public abstract NearbyService createService();

	private static void showRationaleDialog(PermissionService service) {
		// Cancel only closes the dialog, so the service stays null until permissions are requested
		// again by a later start.
		new AlertDialog.Builder(service.activity)
				.setMessage(R.string.bluetooth_discovery_info_permission)
				.setPositiveButton(
						android.R.string.ok, (di, i) -> requestPermissionsFromRationale(service, di, i)
				)
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}

	/**
	 * The dialog and button arguments are unused; the request reuses the same code so the result
	 * reaches the callback in the constructor.
	 */
	private static void requestPermissionsFromRationale(
			PermissionService service, DialogInterface di, int i
	) {
		service.activity.requestPermissions(service.permissions, service.PERMISSION_REQUEST);
	}

	public static void showRationale(PermissionService service) { showRationaleDialog(service); }

	/**
	 * A nonzero result from the check for any permission counts as not granted; an empty
	 * permission array counts as granted.
	 */
	private boolean isPermissionGranted() {
		for (String permission : permissions) {
			if (xp3.e(activity, permission) != 0)
				return false;
		}
		return true;
	}

	private void setupService() {
		// The null check stops a second result or a second start from creating a duplicate
		// service.
		if (service == null && isPermissionGranted()) {
			var s = createService();
			if (s != null) {
				service = (s);
				// The new service receives the flags this wrapper holds now, so changes made
				// before it existed are not lost.
				s.setRunning(getRunning());
				s.setDiscover(getDiscover());
				s.setAdvertise(getAdvertise());
			}
		}
	}

	/**
	 * True as soon as the check holds for any one permission, which selects the dialog path in
	 * setRunning.
	 */
	private boolean shouldShowRequestPermissionRationale() {
		for (String permission : permissions) {
			if (j2.O(this.activity, permission))
				return true;
		}
		return false;
	}

	@Override
	public boolean getAdvertise() {
		return advertise;
	}

	@Override
	public Iterable<Object> getConnectionPointInfos() {
		// Copied to a local so the null check and the call see the same reference.
		var service = this.service;
		Iterable<Object> i = null;
		if (service != null)
			i = service.getConnectionPointInfos();
		// A fallback value is returned both when no inner service exists and when it returns null.
		return i != null ? i : tc0.a;
	}

	@Override
	public boolean getDiscover() {
		return discover;
	}

	@Override
	public boolean getRunning() {
		return running;
	}

	@Override
	public void setAdvertise(boolean value) {
		if (advertise == value)
			return;
		advertise = value;
		var s = service;
		if (s != null)
			s.setAdvertise(value);
	}

	@Override
	public void setDiscover(boolean value) {
		if (discover == value)
			return;
		discover = value;
		var s = service;
		if (s != null)
			s.setDiscover(value);
	}

	@Override
	public void setRunning(boolean value) {
		if (running == value)
			return;
		running = value;
		var activity = this.activity;
		var ps = permissionService;
		// On stop the inner service is stopped before the reference is cleared, so each start that
		// succeeds creates a new one.
		if (!value) {
			activity.B.removeValue(ps, true);
			var s = service;
			if (s != null)
				s.setRunning(value);
			service = null;
		} else {
			activity.B.add(ps);
			if (!isPermissionGranted()) {
				// The dialog is built on the UI thread; the direct request path passes the same
				// permissions and code.
				if (shouldShowRequestPermissionRationale())
					activity.runOnUiThread(() -> showRationale(this));
				else
					j2.N(activity, permissions, PERMISSION_REQUEST);
			} else
				setupService();

			// If permissions were already granted, setupService has already passed running=true,
			// so the inner service receives it a second time here; if it is still waiting on
			// permissions, s is null and nothing happens.
			var s = service;
			if (s != null)
				s.setRunning(value);
		}
	}
}
