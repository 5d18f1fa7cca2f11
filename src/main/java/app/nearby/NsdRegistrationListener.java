/*
 * Relays NsdManager registration results into the owning BonjourService. Success stores the
 * reported service name, a failure or completed unregistration clears owner.registered, and
 * unregistration failures are ignored.
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
	public final BonjourService owner;

	public NsdRegistrationListener(BonjourService owner) {
		this.owner = owner;
	}

	@Override public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		Log.d(owner.tag, "Service registration failed with error #" + errorCode + " for " + serviceInfo);
		owner.registered = false;
	}

	@Override public void onServiceRegistered(NsdServiceInfo serviceInfo) {
		// The name is read from the callback because the system may rename the service to resolve
		// a conflict.
		owner.registeredName = serviceInfo.getServiceName();
		Log.d(owner.tag, "Service registered: " + owner.registeredName);
	}

	@Override public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
	}

	@Override public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
		owner.registered = false;
	}
}
