/*
 * networkAvailable, connectable and discoveryEnabled are set by onServingChanged,
 * onAdvertisingChanged and onScanningChanged, and each real change runs refreshState. refreshState
 * enables or disables the TcpServer. It then starts JmDNS on a background thread once the server
 * has an address and advertising or scanning is wanted, or stops JmDNS on one when the network
 * goes away. refreshRegistration aligns the live instance with the flags by adding or removing the
 * service listener and registering or unregistering serviceInfo. Added services are asked for
 * resolution, and serviceResolved turns each resolved peer into an OutgoingNearbyConnection unless
 * it is this instance or is already connected.
 */
package app.nearby;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import com.badlogic.gdx.Gdx;

import kotlin.jvm.functions.Function1;

/**
 * Couples the TCP server to mDNS. The server and the mDNS registration follow three flags set by
 * the scanning, advertising and serving callbacks. Resolved services become outgoing
 * connections.
 */
public final class NearbyMdnsService implements NearbyListener, ServiceListener {
    public final NearbyManager nearby;
    /**
     * Log tag built from the manager's package name.
     */
    public final String tag;
    public final TcpServer server;
    /**
     * The service type is joined to "local." directly, with no dot inserted between them.
     */
    public final String domain;
    public JmDNS mdnsServer;
    public ServiceInfo serviceInfo;
    /**
     * Invoked with TRUE after an instance opens and with FALSE when it closes or fails to open;
     * skipped while null.
     */
    public Function1 lockHandler;

    public boolean discoveryEnabled;
    public boolean connectable;
    public boolean networkAvailable;

    /**
     * True while this object is added as service listener on the current instance.
     */
    public boolean listening;
    /**
     * True once serviceInfo has been handed to registerService on the current instance.
     */
    public boolean published;
    /**
     * True from the moment a start thread is launched until start returns; it blocks a second
     * start and routes stopping through stopDelayed.
     */
    public boolean delayedStop;

    public NearbyMdnsService(NearbyManager nearby) {
        this.nearby = nearby;

        tag = "MDNSService_" + nearby.packageName;

        server = new TcpServer(nearby);

        domain = nearby.serviceType + "local.";
    }

    @Override
    public final void serviceResolved(ServiceEvent event) {
        synchronized (nearby.packetHandlers) {
            for (PacketHandler handler : nearby.packetHandlers) {
                event.getInfo().getName();
            }
        }
        // Read once, because refreshState on another thread can set serviceInfo to null.
        ServiceInfo published = serviceInfo;
        InetAddress[] inetAddresses = event.getInfo().getInetAddresses();
        // A service without an address cannot be connected to, so it is dropped.
        if (inetAddresses.length == 0) {
            Gdx.app.log(tag, "Service dropped since it does not provides an InetAddress: " + event.getInfo());
            return;
        }

        // Skip the service published by this instance itself
        if (published != null && published.getPort() == event.getInfo().getPort()) {
            // Own service only when the port matches and at least one address is shared, so a peer
            // on another host using the same port still gets through.
            InetAddress[] inets = published.getInetAddresses();
            InetAddress[] resolvedInets = event.getInfo().getInetAddresses();
            for (InetAddress inet : inets) {
                for (InetAddress resolvedInet : resolvedInets) {
                    if (Objects.equals(inet, resolvedInet)) {
                        return;
                    }
                }
            }
        }

        // Only the first address is used; after normalizing it is compared with the remoteAddress
        // of each endpoint's OutgoingNearbyConnection.
        InetAddress inet = event.getInfo().getInetAddresses()[0];
        String normAddress = NetUtils.normalizeAddress(inet);
        int port = event.getInfo().getPort();
        InetSocketAddress remoteAddress = new InetSocketAddress(normAddress, port);
        TcpServerInfo serverInfo = new TcpServerInfo(remoteAddress);
        Collection<EndPoint> connections = nearby.connections.values();

        EndPoint endPoint = null;
        // The labelled break leaves both loops at the first endpoint with a matching outgoing
        // transport.
        search:
        for (EndPoint existing : connections) {
            for (Transport transport : existing.connections) {
                if (transport instanceof OutgoingNearbyConnection
                        && Objects.equals(((OutgoingNearbyConnection) transport).remoteAddress, remoteAddress)) {
                    endPoint = existing;
                    break search;
                }
            }
        }
        // A matching endpoint for which hasConnection(1) is true is left alone; otherwise, also
        // when no endpoint matches, a new outgoing connection is made.
        if (endPoint != null && endPoint.hasConnection(1)) {
            return;
        }

        // Initiate outgoing connection
        new OutgoingNearbyConnection(nearby, serverInfo, null).connect();
    }

    @Override
    public final Iterable getPeers() {
        // One TcpServerInfo for the server's local address, or an empty list while the server has
        // none.
        InetSocketAddress address = server.localAddress;
        Iterable iterNullable = address != null
                ? new ArrayList<>(Arrays.asList(new TcpServerInfo(address)))
                : Collections.<TcpServerInfo>emptyList();
        return iterNullable;
    }

    @Override
    public final void serviceRemoved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        if (info.getInetAddresses().length == 0) {
            return;
        }
        InetAddress inet = info.getInetAddresses()[0];
        String normAddress = NetUtils.normalizeAddress(inet);
        int port = info.getPort();
        InetSocketAddress remoteAddress = new InetSocketAddress(normAddress, port);
        Collection<EndPoint> connections = nearby.connections.values();

        // Holds one entry per endpoint that has a transport to this address.
        ArrayList<Transport> matches = new ArrayList<>(connections.size());
        // Each endpoint contributes at most its first outgoing transport to the removed address.
        for (EndPoint existing : connections) {
            Transport connection = null;
            for (Transport transport : existing.connections) {
                if (transport instanceof OutgoingNearbyConnection) {
                    OutgoingNearbyConnection con = (OutgoingNearbyConnection) transport;
                    if (Objects.equals(con.remoteAddress, remoteAddress)) {
                        connection = transport;
                        break;
                    }
                }
            }
            if (connection != null) {
                matches.add(connection);
            }
        }

        Transport found = matches.isEmpty() ? null : matches.get(0);
        if (found != null) {
            found.getState();
        }
    }

    /**
     * Only asks JmDNS to resolve the service; the connection itself is made in serviceResolved
     * once the address is known.
     */
    @Override
    public final void serviceAdded(ServiceEvent event) {
        synchronized (nearby.packetHandlers) {
            for (PacketHandler handler : nearby.packetHandlers) {
                event.getInfo().getName();
            }
        }
        ((JmDNS) event.getSource()).requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public final void onScanningChanged(boolean scanning) {
        // Each flag callback returns early when nothing changed, so refreshState runs only on real
        // changes.
        if (discoveryEnabled == scanning) {
            return;
        }
        discoveryEnabled = scanning;
        refreshState();
    }

    @Override
    public final void onAdvertisingChanged(boolean advertising) {
        if (connectable == advertising) {
            return;
        }
        connectable = advertising;
        refreshState();
    }

    @Override
    public final void onServingChanged(boolean serving) {
        if (networkAvailable == serving) {
            return;
        }
        networkAvailable = serving;
        refreshState();
    }

    /**
     * Example: the network is up, the server is enabled and bound, advertising turns on and no
     * instance exists. delayedStop is set and a start thread runs, which then registers the
     * service. When the network drops, the server is disabled and JmDNS is stopped on a separate
     * thread.
     */
    public final void refreshState() {
        if (!networkAvailable) {
            TcpServer tcpServer = server;
            if (tcpServer.enabled) {
                tcpServer.enabled = false;
                // updateServer runs after each flip of enabled so the server acts on the new value
                // at once.
                tcpServer.updateServer();
            }
            // With serviceInfo null, the own-service check in serviceResolved no longer applies.
            serviceInfo = null;

            JmDNS mdns = mdnsServer;
            // Once a start has been requested, stopping goes through the delayed stop thread
            // instead of a direct stop thread.
            if (delayedStop) {
                new Thread(this::stopDelayed, "JmDNS-delay-stop").start();
            } else if (mdns != null) {
                new Thread(() -> stop(mdns), "JmDNS-stop").start();
            }

            return;
        }

        TcpServer tcpServer = server;

        if (!tcpServer.enabled) {
            tcpServer.enabled = true;
            tcpServer.updateServer();
        }
        // Read after updateServer; while it is null, JmDNS is not started and only an error is
        // logged until a later flag change calls refreshState again.
        InetSocketAddress address = tcpServer.localAddress;
        JmDNS mdns = mdnsServer;

        if (mdns != null) {
            refreshRegistration();
        } else if (address == null) {
            Gdx.app.error(tag, "Failed to setup Bonjour service discovery due to TCP server not being setup");
        } else if (!delayedStop && (connectable || discoveryEnabled)) {
            delayedStop = true;
            new Thread(() -> start(address), "JmDNS-start").start();
        }
    }

    /**
     * Synchronized, so calls from the start thread and from refreshState run one at a time.
     */
    public final synchronized void refreshRegistration() {
        JmDNS mdns = mdnsServer;
        if (mdns == null) {
            return;
        }
        String domain = this.domain;
        if (discoveryEnabled && !listening) {
            mdns.addServiceListener(domain, this);
            listening = true;
        } else if (!discoveryEnabled && listening) {
            mdns.removeServiceListener(domain, this);
            listening = false;
        }

        // Registration
        if (connectable && !published) {
            // serviceInfo was created by start with the server's port and this manager's service
            // name.
            ServiceInfo info = serviceInfo;
            try {
                mdns.registerService(info);
            } catch (IOException e) {
                Gdx.app.error(tag, "Failed to register the mDNS service", e);
            }
            published = true;
        } else if (!connectable && published) {
            mdns.unregisterService(serviceInfo);

            published = false;
        }
    }

    /** Waits for a pending start to settle, then applies the current flags again. */
    public final void stopDelayed() {
        try {
            // Gives a pending start time to finish. If it has not finished, delayedStop is still
            // set and refreshState launches another delayed stop, repeating every 500 ms until
            // start clears the flag.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            // An interrupt abandons this wait without refreshing.
            return;
        }
        refreshState();
    }

    /** Closes an mDNS instance and gives back the multicast lock. */
    public final void stop(JmDNS mdns) {
        // Cleared before closing, so a concurrent refresh no longer sees the closing instance.
        mdnsServer = null;
        if (lockHandler != null) lockHandler.invoke(Boolean.FALSE);
        try {
            // A close failure is only logged; mdnsServer is already null and the lock already
            // released.
            mdns.close();
        } catch (IOException e) {
            Gdx.app.error(tag, "Failed to close jmDNS", e);
        }
    }

    /**
     * Opens mDNS on the TCP server's address and describes the local service (its port lets
     * serviceResolved skip this instance's own announcement). The multicast lock is held while an
     * instance is open.
     */
    public final void start(InetSocketAddress address) {
        try {
            // Binds JmDNS to the same interface address the TCP server listens on.
            JmDNS mdns = JmDNS.create(address.getAddress());
            // A fresh instance has nothing registered yet.
            listening = false;
            published = false;
            // The TXT text is empty; the port is the server's local port.
            serviceInfo = ServiceInfo.create(domain, nearby.serviceName, address.getPort(), "");
            mdnsServer = mdns;
            if (lockHandler != null) lockHandler.invoke(Boolean.TRUE);
            // Applies the current flags to the new instance, which may add the listener and
            // register the service at once.
            refreshRegistration();
        } catch (IOException e) {
            Gdx.app.error(tag, "Failed to setup Bonjour service discovery", e);
            // On failure no instance is kept and the lock is released, so a later refresh can try
            // again.
            mdnsServer = null;
            if (lockHandler != null) lockHandler.invoke(Boolean.FALSE);
        }
        // Reset on success and failure, so a later refresh can start again or stop.
        delayedStop = false;
    }
}
