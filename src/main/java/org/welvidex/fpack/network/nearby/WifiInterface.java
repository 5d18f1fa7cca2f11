/*
 * Runs a list of nearby services over Wi-Fi and starts them only while the interface is running
 * and Wi-Fi counts as connected. When running it listens for two Wi-Fi broadcast actions and
 * registers a network callback; both re-evaluate the connected state. Each change of that state or
 * of running pushes running = connected && running to every service. Advertise and discover flags
 * are forwarded unchanged. Services must be added before the interface starts.
 */
package org.welvidex.fpack.network.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.q2;
import unnamed.us;

public final class WifiInterface implements NearbyService, NearbyInterface {

	private final Context context;
	private final WifiManager wifi;
	private final ConnectivityManager connectivityManager;
	/**
	 * Filled by the network callback, emptied when stopping; non-empty means connected when a
	 * ConnectivityManager is available.
	 */
	private final Set<Network> wifiNetworks;
	private final ConnectivityManager.NetworkCallback wifiCallback;
	private final List<NearbyService> networkServices;
	private final String tag;
	private boolean running;
	private boolean discover;
	private boolean advertise;
	private boolean connected;
	private final BroadcastReceiver receiver;

	public WifiInterface(Context context, WifiManager wifi) {
		super();
		this.context = (context);
		this.wifi = (wifi);
		this.connectivityManager = ((ConnectivityManager) context.getSystemService("connectivity"));
		this.wifiNetworks = (Collections.synchronizedSet(new LinkedHashSet()));
		this.wifiCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				wifiNetworks.add(network);
				updateConnected();
			}

			@Override
			public void onLost(Network network) {
				wifiNetworks.remove(network);
				updateConnected();
			}
		};
		this.networkServices = (new ArrayList());
		this.tag = "AndroidWifiInterface";
		this.receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				WifiInterface.this.updateConnected();
			}
		};
	}

	/**
	 * Adding while running is rejected, so the service list stays fixed between start and stop.
	 */
	public void add(NearbyService service) {
		if (!this.getRunning()) {
			this.networkServices.add(service);
		} else {
			q2.l("Service may only be added before starting the interface");
		}

	}

	@Override
	public boolean canAdvertise() {
		return true;
	}

	public boolean canBeActivated() {
		return true;
	}

	@Override
	public boolean getAdvertise() {
		return this.advertise;
	}

	/**
	 * Gathers one iterable per service into a list, then hands the list to us.M for the returned
	 * value.
	 */
	public Iterable<Object> getConnectionPointInfos() {
		List<NearbyService> services = this.networkServices;
		Collection infos = (new ArrayList(
				us.L(services, 10)));
		for (NearbyService service : services) {
			infos.add(service.getConnectionPointInfos());
		}
		return us.M(infos);
	}

	@Override
	public boolean getDiscover() {
		return this.discover;
	}

	@Override
	public boolean getRunning() {
		return this.running;
	}

	public boolean isActivated() { return this.connected && this.getRunning(); }

	@Override
	public void activate() {
		// Q and later open the internet connectivity panel; older versions switch Wi-Fi on
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent intent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
			context.startActivity(intent);
		} else {
			this.wifi.setWifiEnabled(true);
		}

	}

	@Override
	public void setAdvertise(boolean value) {
		if (this.advertise == value) {
			return;
		}

		this.advertise = value;
		synchronized (this.networkServices) {
			for (var service : networkServices) {
				service.setAdvertise(value);
			}
		}
	}

	@Override
	public void setDiscover(boolean value) {
		if (this.discover == value) {
			return;
		}

		this.discover = value;
		synchronized (this.networkServices) {
			for (var service : this.networkServices) {
				service.setDiscover(value);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setRunning(boolean running) {
		if (this.running == running)
			return;
		this.running = running;
		if (running) {
			Context context = this.context;
			BroadcastReceiver receiver = this.receiver;
			IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
			filter.addAction("android.net.wifi.STATE_CHANGE");
			context.registerReceiver(receiver, filter);
			NetworkRequest.Builder builder = new NetworkRequest.Builder()
					.addTransportType(1);
			// The capability removal is applied only on API 26 and later; older versions use the
			// request as built.
			if (Build.VERSION.SDK_INT >= 26)
				builder.removeCapability(12);

			NetworkRequest request = builder.build();
			ConnectivityManager manager = this.connectivityManager;
			if (manager != null)
				manager.registerNetworkCallback(request, this.wifiCallback);
		} else {
			ConnectivityManager manager = this.connectivityManager;
			if (manager != null)
				manager.unregisterNetworkCallback(this.wifiCallback);

			// Clearing the tracked networks makes updateConnected report disconnected, as no
			// callback will remove them after unregistering.
			this.wifiNetworks.clear();
			this.context.unregisterReceiver(this.receiver);
		}

		// updateConnected calls updateServicesState only when connected changes, so the second
		// call makes sure the new running value reaches services even when connected stays the
		// same.
		this.updateConnected();
		this.updateServicesState();
	}

	private void updateConnected() {
		boolean connected;
		// Wi-Fi disabled means disconnected; otherwise tracked networks decide it, or the BSSID
		// check when there is no ConnectivityManager.
		if (this.wifi.isWifiEnabled())
			if (this.connectivityManager != null) {
				Collection<Network> networks = this.wifiNetworks;
				connected = !networks.isEmpty();
			} else connected = (this.wifi.getConnectionInfo().getBSSID() != null);
		else
			connected = false;

		setConnected(connected);
	}

	private void setConnected(boolean connected) {
		// Unchanged values return early so services are not pushed the same state again.
		if (this.connected == connected)
			return;
		this.connected = connected;
		this.updateServicesState();
	}

	private void updateServicesState() {
		synchronized (this.networkServices) {
			// Each service is running only when the interface is both running and connected, for
			// example stopped if Wi-Fi drops while running.
			for (var s : networkServices)
				s.setRunning(this.isActivated());
		}
	}
}
