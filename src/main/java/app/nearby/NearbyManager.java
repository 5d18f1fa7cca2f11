/*
 * Holds the state for nearby multiplayer. It builds the service name, the DNS-SD service type and
 * a name-based service UUID, resolves a persistent machine identity, and detects the local
 * platform to describe this device. It owns the endpoint map keyed by UUID, the list of
 * NearbyListener services and the packet handlers. The three setters change a flag only when the
 * new value differs and then notify every registered listener. Turning serving off also resets
 * every endpoint and empties the map. Construction also installs a LogBridge as the minlog logger.
 */
package app.nearby;

import app.core4.PreferencesStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import org.welvidex.fpack.network.nearby.EndPointType;
import com.esotericsoftware.minlog.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public final class NearbyManager {
	public final String serviceName, serviceType;
	public final String packageName;
	public final PreferencesStore settings;
	public final EndPointInfo localDevice;
	public final UUID serviceUuid;
	public final Pool pool;
	public final String logTag;
	public final HashMap<UUID, EndPoint> connections;
	public boolean scanning, advertising, serving;
	public final ArrayList<NearbyListener> services;
	public Cancelable wifi, bluetooth;
	public final ArrayList<PacketHandler> packetHandlers;

	public NearbyManager(PreferencesStore settings, String deviceName, Pool pool) {
		this.settings = settings;
		this.packageName = "org.welvidex.fpack";
		this.pool = pool;

		// Example: "FPACK" lowercases to "fpack", which has no dots to replace, so the service
		// type becomes "_fpack._tcp.".
		String lowerName = "FPACK".toLowerCase(Locale.ROOT);
		this.serviceName = lowerName.replaceAll("\\.", "-");
		this.serviceType = "_" + serviceName + "._tcp.";
		var nameBytes = "FPACK".getBytes(Charset.forName("UTF-8"));
		// nameUUIDFromBytes yields a version 3 (MD5) UUID, so every install computes the same
		// service UUID from the same name.
		this.serviceUuid = UUID.nameUUIDFromBytes(nameBytes);
		this.packetHandlers = new ArrayList<>();
		this.connections = new HashMap<>();
		this.services = new ArrayList<>();
		this.logTag = "Nearby";

		//first, check if we have a machine UID passed as property
		UUID mcnUid = null;
		// The system property takes precedence; a malformed value is logged, and the code falls
		// through to the stored preference.
		if(System.getProperty("gsm.multiplayer.id") != null)
			try {
				mcnUid = UUID.fromString(System.getProperty("gsm.multiplayer.id"));
				Gdx.app.log("Nearby", "Machine UID set from system properties to '" + mcnUid + "'");
			} catch(Exception ie) {
				Gdx.app.error(logTag, "Failed to parse provided UUID as system property", ie);
			}

		//check in application settings
		if(mcnUid == null) {
			// Reuses the identity saved by an earlier run; an unparseable stored value is ignored
			// and replaced below.
			var prefs = settings.getPreferences(packageName);
			if(prefs.contains("org.welvidex.gsm.multiplayer")) {
				try {
					mcnUid = UUID.fromString(prefs.getStringOrEmpty("org.welvidex.gsm.multiplayer"));
					Gdx.app.log(logTag, "Machine UID taken from previous run to '" + mcnUid + "'");
				} catch(Exception ie) {
					//do nothing
				}
			}
			// A fresh random UUID is stored and flushed, so later runs find it and keep the same
			// identity.
			if(mcnUid == null) {
				mcnUid = UUID.randomUUID();
				prefs.putString("org.welvidex.gsm.multiplayer", mcnUid.toString());
				prefs.flush();
				Gdx.app.log(logTag, "Machine UID defined to '" + mcnUid + "'");
			}
		}

		//register device info
		EndPointType platform = null;
		switch(Gdx.app.getType()) {
		case iOS -> platform = EndPointType.iOS;
		case Android -> platform = EndPointType.Android;
		// For other app types the OS name decides; "mac"/"darwin" is tested before "win" because
		// "darwin" contains "win".
		default -> {
			String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
			if(OS.indexOf("mac") >= 0 || OS.indexOf("darwin") >= 0) platform = EndPointType.MacOS;
			else if(OS.indexOf("win") >= 0) platform = EndPointType.Windows;
			else if(OS.indexOf("nux") >= 0) platform = EndPointType.Linux;
			else platform = EndPointType.Unknown;
		}}
		this.localDevice = new EndPointInfo(mcnUid, deviceName, platform);

		Log.setLogger(new LogBridge());
	}

	public final void setAdvertising(boolean advertising) {
		// The early return stops listeners from being notified when the value does not change.
		if(this.advertising == advertising)
			return;
		this.advertising = advertising;
		for(NearbyListener listener : services)
			listener.onAdvertisingChanged(advertising);
	}

	public final void setScanning(boolean scanning) {
		if(this.scanning == scanning)
			return;
		this.scanning = scanning;
		for(NearbyListener listener : services)
			listener.onScanningChanged(scanning);
	}

	public final void setServing(boolean serving) {
		if(this.serving == serving)
			return;
		this.serving = serving;
		for(var listener : services)
			listener.onServingChanged(serving);
		// When serving stops, each endpoint is reset: its queue is dropped, its timeout is
		// cancelled, its connections whose state is not 2 are disconnected while its list is
		// locked, and its counters are set to 0 or -1.
		if(!serving) for(EndPoint endPoint : connections.values()) {
			endPoint.queue.clear();
			endPoint.timeoutTask.cancel();
			synchronized(endPoint.connections) {
				for(var c : endPoint.connections)
					if(c.getState() != 2)
						c.disconnect();
			}
			endPoint.connections.clear();
			endPoint.pendingMessage = null;
			endPoint.referenceCount = 0;
			endPoint.idleSince = -1;
			endPoint.lastAck = -1;
		}
		// The map is cleared after the loop, because clearing it while iterating values() would
		// break that iteration.
		if(!serving) connections.clear();
	}
}
