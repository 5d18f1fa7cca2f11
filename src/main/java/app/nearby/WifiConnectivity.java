/*
 * Treats Wi-Fi as connected when it is enabled and joined to an access point, that is when the
 * connection info has a BSSID. isFinished is true only when connected and listening are both true,
 * and notifyListeners passes that value to every listener's onServingChanged. While serving, a
 * broadcast receiver checks the state again on each Wi-Fi change. Scanning and advertising changes
 * are forwarded to every listener, and each setter does nothing when the value is already set.
 */
package app.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.ads2.AndroidActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tracks the Wi-Fi state and forwards connectivity changes to the registered listeners.
 */
public final class WifiConnectivity implements NearbyListener, Cancelable {
	public final Context context;
	public final WifiManager wifiManager;
	public final ArrayList listeners;
	public final BroadcastReceiver receiver;
	public boolean advertising;
	public boolean connected;
	public boolean listening;
	public boolean scanning;
	
	public WifiConnectivity(AndroidActivity context, WifiManager wifiManager) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.wifiManager = wifiManager;
		listeners = new ArrayList();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshWifiState();
			}
		};
	}
	
	public final boolean isFinished() {
		return connected && listening;
	}
	
	/**
	 * From Android 10, apps cannot switch Wi-Fi on themselves, so the system internet panel is
	 * opened for the user; older versions enable Wi-Fi directly.
	 */
	public final void cancel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent panelIntent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
			context.startActivity(panelIntent);
		} else {
			wifiManager.setWifiEnabled(true);
		}
		
	}
	
	public final void onServingChanged(boolean serving) {
		// The guard keeps the receiver from being registered twice, or unregistered when it is not
		// registered.
		if (listening == serving) {
			return;
		}
		
		listening = serving;
		BroadcastReceiver receiver;
		if (serving) {
			// Covers both the Wi-Fi on/off state and the network connection state, and each leads
			// to refreshWifiState.
			IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
			filter.addAction("android.net.wifi.STATE_CHANGE");
			receiver = this.receiver;
			context.registerReceiver(receiver, filter);
		} else {
			receiver = this.receiver;
			context.unregisterReceiver(receiver);
		}
		
		// Listeners are notified even when connected did not change, since the change to listening
		// alone changes isFinished.
		this.refreshWifiState();
		this.notifyListeners();
	}
	
	public final boolean isCancelled() {
		return true;
	}
	
	public final void onScanningChanged(boolean scanning) {
		if (this.scanning == scanning) {
			return;
		}
		
		this.scanning = scanning;
		
		synchronized(listeners) {
			Iterator listeners = this.listeners.iterator();
			
			while(listeners.hasNext()) {
				NearbyListener listener = (NearbyListener) listeners.next();
				listener.onScanningChanged(scanning);
			}
		}
		
	}
	
	public final void onAdvertisingChanged(boolean advertising) {
		if (this.advertising == advertising) {
			return;
		}
		
		this.advertising = advertising;
		
		synchronized(listeners) {
			Iterator listeners = this.listeners.iterator();
			
			while(listeners.hasNext()) {
				NearbyListener listener = (NearbyListener) listeners.next();
				listener.onAdvertisingChanged(advertising);
			}
		}
		
	}
	
	/**
	 * Concatenates every listener's peers without removing duplicates.
	 */
	public final Iterable getPeers() {
		ArrayList listeners = this.listeners;
		ArrayList peerLists = new ArrayList(listeners.size());
		Iterator peers = listeners.iterator();
		
		while(peers.hasNext()) {
			NearbyListener listener = (NearbyListener) peers.next();
			peerLists.add(listener.getPeers());
		}
		
		return CollectionsKt.flatten(peerLists);
	}
	
	public final void refreshWifiState() {
		WifiManager manager = this.wifiManager;
		boolean enabled;
		if (manager.isWifiEnabled()) {
			manager = this.wifiManager;
			// Listeners hear only when connected actually flips: enabled with a BSSID sets it to
			// true once, and later identical checks send nothing.
			if (manager.getConnectionInfo().getBSSID() != null) {
				enabled = true;
				if (connected != enabled) {
					connected = enabled;
					this.notifyListeners();
				}
				
				return;
			}
		}
		
		enabled = false;
		
		if (connected != enabled) {
			connected = enabled;
			this.notifyListeners();
		}
		
	}
	
	public final void notifyListeners() {
		synchronized(listeners) {
			Iterator iterator = listeners.iterator();
			
			while(iterator.hasNext()) {
				NearbyListener listener = (NearbyListener) iterator.next();
				listener.onServingChanged(isFinished());
			}
		}
		
	}
}
