/*
 * Handles Android NSD discovery callbacks for a BonjourService owner. Found services are stored in
 * the owner's services map by name and marked in its serviceListener map with the owner's lock
 * object as the value; lost services are marked with null instead. Stopping discovery or failing
 * to start it clears the owner's discovering flag, while a failure to stop is only logged.
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.util.HashMap;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
	public final BonjourService owner;

	public NsdDiscoveryListener(BonjourService bonjourService) {
		this.owner = bonjourService;
	}

	@Override
	public final void onDiscoveryStarted(String regType) {
		Log.d(this.owner.tag, "Service discovery started");
	}

	@Override
	public final void onDiscoveryStopped(String serviceType) {
		BonjourService bonjourService = this.owner;
		Log.i(bonjourService.tag, "Discovery stopped: ".concat(serviceType));
		bonjourService.discovering = false;
	}

	@Override
	public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
		HashMap<String, NsdServiceInfo> services = this.owner.services;
		String serviceName = nsdServiceInfo.getServiceName();
		// A later service with the same name replaces the earlier entry.
		services.put(serviceName, nsdServiceInfo);
		BonjourService bonjourService = this.owner;
		// Writes to the serviceListener map synchronize on the map itself, as onServiceLost does.
		synchronized(bonjourService.serviceListener) {
			ExpiringValueMap serviceListener = bonjourService.serviceListener;
			String foundName = nsdServiceInfo.getServiceName();
			serviceListener.setWithTimeout(foundName, bonjourService.lock);
		}
	}

	@Override
	public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
		BonjourService bonjourService = this.owner;
		synchronized(bonjourService.serviceListener) {
			ExpiringValueMap serviceListener = bonjourService.serviceListener;
			String serviceName = nsdServiceInfo.getServiceName();
			// The name stays in the map with a null value instead of being removed, and the
			// services map keeps its entry.
			serviceListener.setWithTimeout(serviceName, null);
		}
	}

	@Override
	public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
		BonjourService bonjourService = this.owner;
		Log.e(bonjourService.tag, "Discovery start failed with error code: " + errorCode);
		bonjourService.discovering = false;
	}

	@Override
	public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
		Log.e(this.owner.tag, "Discovery stop failed with error code: " + errorCode);
	}
}
