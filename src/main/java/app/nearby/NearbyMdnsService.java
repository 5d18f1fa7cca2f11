package app.nearby;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

import app.core.AppHelpers;
import app.net.TaskRunner;
import app.threads.ThreadTask;
import app.util2.Helpers;
import callback.UnaryCallback;

/**
 * Couples the TCP server to mDNS. The server and the mDNS registration follow three flags set by
 * the scanning, advertising and serving callbacks. Services reported through a() become outgoing
 * connections.
 */
public final class NearbyMdnsService implements PathScorer, xa.e_2 {
    public final NearbyManager nearby;
    public final String tag;
    public final TcpServer server;
    public final String domain;
    public xa.a_2 mdnsServer;
    public xa.d_2 serviceInfo;
    public UnaryCallback callback;

    public boolean discoveryEnabled;
    public boolean connectable;
    public boolean networkAvailable;

    public boolean listening;
    public boolean published;
    public boolean delayedStop;

    public NearbyMdnsService(NearbyManager nearby) {
        this.nearby = nearby;

        // The tag includes the package name, so log lines from several instances can be told
        // apart.
        tag = "MDNSService_" + nearby.packageName;

        server = new TcpServer(nearby);

        // The same string is passed both when adding and when removing the listener, so the two
        // calls always match.
        domain = nearby.serviceType + "local.";
    }

    @Override
    public final void a(ya.t0_2 event) {
        synchronized (nearby.pendingPeers) {
            for (PacketHandler peer : nearby.pendingPeers) {
                event.c.c();
            }
        }
        xa.d_2 serviceInfo0 = serviceInfo;
        InetAddress[] inetAddresses = event.c.b();
        // A service without addresses cannot be dialed. The [0] index used below depends on this
        // check.
        if (inetAddresses.length == 0) {
            Helpers.sharedConfig.warn(tag, "Service dropped since it does not provides an InetAddress: " + event.c);
            return;
        }

        // Skip the service published by this instance itself
        if (serviceInfo0 != null && ((ya.v0_2) serviceInfo0).n == ((ya.v0_2) event.c).n) {
            InetAddress[] inets = serviceInfo0.b();
            InetAddress[] resolvedInets = event.c.b();
            // A matching port alone is not enough. The service counts as this instance's own only
            // if it also shares an address, so another device on the same port still gets through.
            for (InetAddress inet : inets) {
                for (InetAddress resolvedInet : resolvedInets) {
                    if (Objects.equals(inet, resolvedInet)) {
                        return;
                    }
                }
            }
        }

        // Only the first address is used; later ones are never tried.
        InetAddress inet = event.c.b()[0];
        String normAddress = NetUtils.normalizeAddress(inet);
        int port = ((ya.v0_2) event.c).n;
        InetSocketAddress remoteAddress = new InetSocketAddress(normAddress, port);
        TcpServerInfo endPoint = new TcpServerInfo(remoteAddress);
        Collection<EndPoint> connections = nearby.connections.values();

        EndPoint connection = null;
        // Finds an endpoint that already has an outgoing transport to exactly this address and
        // port.
        search:
        for (EndPoint existing : connections) {
            for (Transport transport : existing.connections) {
                if (transport instanceof OutgoingNearbyConnection
                        && Objects.equals(((OutgoingNearbyConnection) transport).remoteAddress, remoteAddress)) {
                    connection = existing;
                    break search;
                }
            }
        }
        // An endpoint that matches but lacks hasConnection(1) does not stop a new outgoing
        // connection.
        if (connection != null && connection.hasConnection(1)) {
            return;
        }

        // Initiate outgoing connection
        new OutgoingNearbyConnection(nearby, endPoint, null).start();
    }

    @Override
    public final Iterable getPeers() {
        InetSocketAddress address = server.localAddress;
        Iterable iterNullable = address != null
                ? new ArrayList<>(Arrays.asList(new TcpServerInfo(address)))
                : Collections.<TcpServerInfo>emptyList();
        return iterNullable;
    }

    @Override
    public final void d(ya.t0_2 event) {
        xa.d_2 info = event.c;
        InetAddress inet = info.b()[0];
        String normAddress = NetUtils.normalizeAddress(inet);
        int port = ((ya.v0_2) info).n;
        InetSocketAddress remoteAddress = new InetSocketAddress(normAddress, port);
        Collection<EndPoint> connections = nearby.connections.values();

        // Holds one entry per endpoint, null where that endpoint has no transport to this address.
        ArrayList<Transport> arrayList = new ArrayList<>(connections.size());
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
            arrayList.add(connection);
        }

        Transport found = arrayList.isEmpty() ? null : arrayList.get(0);
        if (found != null) {
            found.getState();
        }
    }

    @Override
    public final void f(ya.t0_2 event) {
        synchronized (nearby.pendingPeers) {
            for (PacketHandler peer : nearby.pendingPeers) {
                event.c.c();
            }
        }
        ((xa.a_2) event.getSource()).p(event.a, event.b);
    }

    @Override
    public final void onScanningChanged(boolean scanning) {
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
     * With no network, disables the server, drops serviceInfo and stops mDNS on a background
     * thread. With a network, enables the server, then either updates the existing mDNS instance
     * or starts one if advertising or discovery is wanted.
     */
    public final void refreshState() {
        if (!networkAvailable) {
            TcpServer tcpServer = server;
            if (tcpServer.enabled) {
                tcpServer.enabled = false;
                tcpServer.updateServer();
            }
            // With serviceInfo null, the own-service check in a() no longer applies.
            serviceInfo = null;

            xa.a_2 mdns = mdnsServer;
            // Once a start has been requested, stopping goes through the TaskRunner thread instead
            // of a direct stop thread.
            if (delayedStop) {
                AppHelpers.startNamedThread("JmDNS-delay-stop", new TaskRunner(this, 5));
            } else if (mdns != null) {
                AppHelpers.startNamedThread("JmDNS-stop", new ThreadTask(1, this, mdns));
            }

            return;
        }

        TcpServer tcpServer2 = server;

        // The server is enabled before localAddress is read. A null address means the server is
        // not set up, and mDNS is not started.
        if (!tcpServer2.enabled) {
            tcpServer2.enabled = true;
            tcpServer2.updateServer();
        }
        InetSocketAddress address = tcpServer2.localAddress;
        xa.a_2 mdns2 = mdnsServer;

        if (mdns2 != null) {
            refreshRegistration();
        } else if (address == null) {
            Helpers.sharedConfig.error(tag, "Failed to setup Bonjour service discovery due to TCP server not being setup");
        } else if (!delayedStop && (connectable || discoveryEnabled)) {
            delayedStop = true;
            AppHelpers.startNamedThread("JmDNS-start", new ThreadTask(2, this, address));
        }
    }

    /**
     * Brings listening and publishing in line with discoveryEnabled and connectable. Does nothing
     * until mdnsServer exists. The listening and published flags keep each add and remove from
     * running twice in a row.
     */
    public final void refreshRegistration() {
        xa.a_2 mdns = mdnsServer;
        if (mdns == null) {
            return;
        }
        String domain = this.domain;
        if (discoveryEnabled && !listening) {
            ((ya.n0_2) mdns).q(domain, this, false);
            listening = true;
        } else if (!discoveryEnabled && listening) {
            mdns.o(domain, this);
            listening = false;
        }

        // Registration
        if (connectable && !published) {
            xa.d_2 info = serviceInfo;
            mdns.n(info);
            published = true;
        } else if (!connectable && published) {
            xa.d_2 info = serviceInfo;
            ya.n0_2 object = (ya.n0_2) mdns;

            ConcurrentHashMap services = object.o;
            ya.v0_2 info2 = (ya.v0_2) services.get(info.c());
            Logger logger = ya.n0_2.A;
            String name = object.y;
            if (info2 != null) {
                ya.z_2 serviceState = info2.x;
                serviceState.b();
                object.m();
                serviceState.g();
                services.remove(info2.c(), info2);

                logger.debug("unregisterService() JmDNS {} unregistered service as {}", name, info2);
            } else {
                logger.warn("{} removing unregistered service info: {}", name, info.c());
            }

            // Cleared even when the service was not found, so the next publish is not skipped.
            published = false;
        }
    }
}
