package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Keeps the owning service's registered flag and name in step with NsdManager callbacks.
 */
public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
	public final BonjourService activity;

	public NsdRegistrationListener(BonjourService activity) {
		this.activity = activity;
	}

	@Override public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		BonjourService activity = this.activity;
		Log.d(activity.tag, "Service registration failed with error #" + errorCode + " for " + serviceInfo);
		activity.registered = false;
	}

	@Override public void onServiceRegistered(NsdServiceInfo serviceInfo) {
		BonjourService activity = this.activity;
		// NsdManager may rename the service to resolve a name conflict, so the name reported here
		// is stored in place of the requested one.
		activity.registeredName = serviceInfo.getServiceName();
		Log.d(activity.tag, "Service registered: " + activity.registeredName);
	}

	@Override public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
	}

	@Override public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
		activity.registered = false;
	}
}
