/*
 * Keeps Android NSD (Bonjour) discovery and registration in line with the nearby manager's
 * requested state. The three listener callbacks each change one requested flag and then call
 * updateRegistration, which starts or stops the TCP server, service discovery and service
 * registration to match. Registration publishes nearby.serviceName and nearby.serviceType on the
 * TCP server's local port, and discovery searches for the same type. updateService takes a service
 * name with a value: it resolves matching services or, when the value is null, drops the name and
 * looks up outgoing connections to the lost host and port. getPeers reports the bound TCP server
 * as the only peer.
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.badlogic.gdx.Gdx;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

// Bonjour (NSD) implementation of nearby discovery and advertising.
public final class BonjourService implements NearbyListener {

	/**
	 * tag is used as the log tag for warnings below and is "NsdService_" plus the package
	 * name.
	 */
	public BonjourService(NsdManager nsdManager, NearbyManager nearby) {
		this.nsdManager = nsdManager;
		this.nearby = nearby;
		this.tag = "NsdService_" + nearby.packageName;
		this.tcpServer = new TcpServer(nearby);
		this.services = new HashMap();
		this.serviceListener = new ExpiringValueMap(this);
		this.lock = new Object();
	}

	/**
	 * A non-null value resolves the named service only when it was seen before, has the nearby
	 * service type, is not the stored registeredName and contains the nearby service name. A null
	 * value drops the service and looks for outgoing connections to its host and port.
	 */
	public final void updateService(Object key, Object value) {
		// The key is cast to String, so a key of any other type fails with a ClassCastException.
		String serviceName = (String)key;
		NearbyManager nearby = this.nearby;
		NsdManager nsdManager = this.nsdManager;
		if (value != null) {
			NsdServiceInfo serviceInfo = (NsdServiceInfo)this.services.get(serviceName);
			
			// Intrinsics.areEqual is a null-safe equals, so a stored info whose type is null is
			// skipped rather than failing.
			if (serviceInfo != null && Intrinsics.areEqual(serviceInfo.getServiceType(), nearby.serviceType)) {
				if (!Intrinsics.areEqual(serviceName, this.registeredName)) {
					// indexOf >= 0 is a substring test: with serviceName "peer", both "peer" and
					// "peer (2)" are resolved.
					if (serviceName.indexOf(nearby.serviceName, 0) >= 0) {
						ServiceResolveListener serviceResolveListener = new ServiceResolveListener(this);
						nsdManager.resolveService(serviceInfo, serviceResolveListener);
					}
				}
			}
		} else {
			NsdServiceInfo removedService = (NsdServiceInfo)this.services.remove(serviceName);
			if (removedService != null) {
				// Built from the removed info and compared with equals against each outgoing
				// connection's remoteAddress below.
				InetSocketAddress remoteIp = new InetSocketAddress(removedService.getHost(), removedService.getPort());
				Collection connections = nearby.connections.values();
				
				ArrayList firstMatches = new ArrayList(connections.size());
				
				Iterator endPoints = connections.iterator();
				Transport connection;
				while (endPoints.hasNext()) {
					// For each end point, the inner loop leaves connection set to its first
					// outgoing transport at remoteIp, or null. A null is still added, so
					// firstMatches holds exactly one entry per end point.
					connection = null;
					
					Iterator transports = ((EndPoint)endPoints.next()).connections.iterator();
					while (true) {
						if (transports.hasNext() == false) {
							connection = null;
							break;
						}
						connection = (Transport)transports.next();
						
						if (connection instanceof OutgoingNearbyConnection) {
							OutgoingNearbyConnection outgoingConnection = (OutgoingNearbyConnection)connection;
							if (Intrinsics.areEqual(outgoingConnection.remoteAddress, remoteIp)) {
								break;
							}
						}
					}
					
					firstMatches.add(connection);
				}
				
				// Takes the entry of the first end point in iteration order, which is null when
				// that end point had no transport at the lost address.
				connection = (Transport)(!firstMatches.isEmpty() ? firstMatches.get(0) : null);
				if (connection != null) {
					connection.getState();
				}
				return;
			}
		}
	}

	public final void updateRegistration() {
		NsdManager nsdManager = this.nsdManager;
		if (this.enabled) {
			TcpServer tcpServer = this.tcpServer;
			// The TCP server is switched on first because registration advertises its port.
			if (!tcpServer.enabled) {
				tcpServer.enabled = true;
				tcpServer.updateServer();
			}
			InetSocketAddress localAddress = tcpServer.localAddress;
			// When the server has no local address, every flag is left as it was, so a later call
			// tries the whole setup again.
			if (localAddress == null) {
				Gdx.app.log(this.tag, "Failed to setup Bonjour service discovery due to TCP server not being setup");
				return;
			}
			
			// discovering guards against a second discoverServices call. 1 is
			// NsdManager.PROTOCOL_DNS_SD.
			if (this.discoveryRequested && this.discovering == false) {
				this.discovering = true;
				NsdDiscoveryListener discoveryListener = new NsdDiscoveryListener(this);
				this.discoveryListener = discoveryListener;
				nsdManager.discoverServices(this.nearby.serviceType, 1, discoveryListener);
			} else if (!this.discoveryRequested && this.discovering) {
				this.discovering = false;
				NsdDiscoveryListener removedDiscoveryListener = this.discoveryListener;
				if (removedDiscoveryListener != null) {
					nsdManager.stopServiceDiscovery(removedDiscoveryListener);
				}
			}
			// registered is set before the asynchronous registration result arrives, so repeated
			// calls do not register twice.
			if (this.advertising && this.registered == false) {
				this.registered = true;
				NsdServiceInfo nsdInfo = new NsdServiceInfo();
				nsdInfo.setServiceName(this.nearby.serviceName);
				nsdInfo.setServiceType(this.nearby.serviceType);
				nsdInfo.setPort(localAddress.getPort());
				NsdRegistrationListener registrationListener = new NsdRegistrationListener(this);
				this.registrationListener = registrationListener;
				nsdManager.registerService(nsdInfo, 1, registrationListener);
			} else if (!this.advertising && this.registered) {
				this.registered = false;
				NsdRegistrationListener registrationListener = this.registrationListener;
				if (registrationListener != null) {
					nsdManager.unregisterService(registrationListener);
				}
			}
		} else {
			TcpServer tcpServer = this.tcpServer;
			if (tcpServer.enabled) {
			    tcpServer.enabled = false;
				tcpServer.updateServer();
			}
			// Disabling clears registeredName and resets both running flags even when no listener was
			// stored.
			this.registeredName = null;
			// The listener is stopped only if discovery was marked running, and the flag is then
			// cleared either way.
			NsdDiscoveryListener discoveryListener = this.discoveryListener;
			if (this.discovering && discoveryListener != null) {
				nsdManager.stopServiceDiscovery(discoveryListener);
			}
			this.discovering = false;
			NsdRegistrationListener registrationListener = this.registrationListener;
			if (this.registered && registrationListener != null) {
				nsdManager.unregisterService(registrationListener);
			}
			this.registered = false;
		}
	}

	@Override
	public final void onServingChanged(boolean serving) {
		// Each callback returns early on an unchanged value, so updateRegistration runs only on a
		// real change.
		if (this.enabled == serving) {
			return;
		}
		this.enabled = serving;
		this.updateRegistration();
	}

	@Override
	public final void onScanningChanged(boolean scanning) {
		if (this.discoveryRequested == scanning) {
			return;
		}
		this.discoveryRequested = scanning;
		this.updateRegistration();
	}

	@Override
	public final void onAdvertisingChanged(boolean advertising) {
		if (this.advertising == advertising) {
			return;
		}
		this.advertising = advertising;
		this.updateRegistration();
	}

	@Override
	public final Iterable getPeers() {
		// Before the TCP server is bound this is an empty list; afterwards it is a one-element
		// list with the server's address.
		InetSocketAddress localAddress = this.tcpServer.localAddress;
		if (localAddress != null) {
			TcpServerInfo tcpServerInfo = new TcpServerInfo(localAddress);
			return new ArrayList(Arrays.asList(new TcpServerInfo[] {tcpServerInfo}));
		}
		return Collections.emptyList();
	}

	public final NsdManager nsdManager;
	public final NearbyManager nearby;
	public final String tag;
	public final TcpServer tcpServer;
	/**
	 * Maps a service name to its NsdServiceInfo; updateService looks names up here and removes
	 * them when the value is null.
	 */
	public final HashMap services;
	public final ExpiringValueMap serviceListener;
	public final Object lock;
	/**
	 * enabled, advertising and discoveryRequested are the requested states; registered and
	 * discovering record what was actually started with NSD.
	 */
	public boolean enabled;
	public boolean advertising;
	public boolean registered;
	public boolean discoveryRequested;
	public boolean discovering;
	/**
	 * A service with this exact name is never resolved by updateService; the name is cleared when
	 * serving is disabled.
	 */
	public String registeredName;
	public NsdRegistrationListener registrationListener;
	public NsdDiscoveryListener discoveryListener;
}
