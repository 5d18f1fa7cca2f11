/*
 * Runs mDNS advertising and discovery for the nearby layer on top of a TCP server, and turns
 * resolved peer services into outgoing connections. The running, advertise and discover setters
 * each call setup when their value changes. setup starts or stops the TCP server, then either
 * updates an existing JmDns instance or spawns a background start or stop thread. The start thread
 * creates the JmDns, builds the local service record from the TCP address and calls update, which
 * adds or removes the listener and the advertised service to match the flags. The multicast lock,
 * if set, is switched on after a JmDns is created and off when it is closed or creation fails.
 */
package org.welvidex.fpack.network.nearby;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

import unnamed.Addresses;
import unnamed.ArrayIterable;
import unnamed.ServiceEvent;
import unnamed.EmptyLists;
import unnamed.Threads;
import unnamed.Unit;
import unnamed.ServiceInfo;
import unnamed.ServiceInfoImpl;
import unnamed.Collections;
import unnamed.Log;
import unnamed.ServiceEventImpl;
import unnamed.JmDns;
import unnamed.JmDnsImpl;
import unnamed.MulticastLock;
import unnamed.ServiceListener;
import unnamed.DelayedStopTask;
import unnamed.ServiceTask;

public final class MDNSService implements NearbyService, ServiceListener {

    private final Nearby nearby;
    private final TCPServer server;

    /**
     * Log tag, built from the nearby preference store.
     */
    private final String tag;
    private final String mDNSFullServiceType;

    /**
     * These flags are changed only through the setters, and each change runs setup.
     */
    private boolean running;
    private boolean discover;
    private boolean advertise;

    /**
     * Created by the start thread and cleared when stopping. It is advertised, and it lets
     * serviceResolved skip this service's own record.
     */
    private ServiceInfo localService;

    private JmDns jmdns;
    private MulticastLock multicastLock;
    /**
     * These two flags track what is registered on the current JmDns, so update registers or
     * removes each one only once.
     */
    private boolean advertiserRegistered;
    private boolean discovererRegistered;
    /**
     * True from the moment a start thread is spawned until that thread finishes, whether it
     * succeeds or fails. While it is true, stops are delayed and no second start is spawned.
     */
    private boolean starting;

    public MDNSService(final Nearby nearby) {
        this.nearby = nearby;
        this.tag = "MDNSService_" + nearby.getPrefStore();
        this.server = new TCPServer(nearby);

        // Appends local. with no separator, so the value from getMDNSServiceType is joined as is.
        mDNSFullServiceType = nearby.getMDNSServiceType() + "local.";
    }

    /**
     * Public static entry points to the private start, delayed-stop and stop bodies.
     */
    public static Unit runStart(MDNSService service, InetSocketAddress address) {
        return setup$lambda$2(service, address);
    }

    public static Unit runDelayedStop(MDNSService service) throws InterruptedException {
        return setup$lambda$0(service);
    }

    public static Unit runStop(MDNSService service, JmDns jmdns) {
        return setup$lambda$1(service, jmdns);
    }

    /**
     * Returns true if any pair of addresses matches under Addresses.equal. An empty array on
     * either side gives false.
     */
    private boolean isSameInetAddress(InetAddress[] addresses, InetAddress[] otherAddresses) {
        for (var iNetAddress : addresses) {
            for (var iNetAddress2 : otherAddresses) {
                if (Addresses.equal(iNetAddress, iNetAddress2)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setup() {
        if (!getRunning()) {
            server.setRunning(false);
            localService = null;
            JmDns jmdns = this.jmdns;
            // A start thread may still be about to set jmdns, so tearing down now could miss that
            // instance. A delayed stop is queued instead. Otherwise an existing instance is closed
            // on its own thread.
            if (starting) {
                Threads.start("JmDNS-delay-stop", new DelayedStopTask(this, (byte) 2));
            } else if (jmdns != null) {
                Threads.start("JmDNS-stop", new ServiceTask(this, jmdns, (byte) 1));
            }
            return;
        }
        server.setRunning(true);
        InetSocketAddress localTCPAddress = server.getLocalTCPAddress();
        JmDns jmDns2 = this.jmdns;
        // An existing instance only needs its listener and advertisement synced to the current
        // flags.
        if (jmDns2 != null) {
            update();
        } else if (localTCPAddress == null) {
            Log.logger.warn(
                    tag,
                    "Failed to setup Bonjour service discovery due to TCP server not being setup");
        } else if (!starting) {
            // The double negation reads as advertise || discover. A start is spawned only if at
            // least one of them is wanted.
            if (!(!getAdvertise()) || getDiscover()) {
                starting = true;
                Threads.start("JmDNS-start", new ServiceTask(this, localTCPAddress, (byte) 2));
            }
        }
    }

    // Waits for a pending start to settle before tearing the service down.
    private static Unit setup$lambda$0(MDNSService service) throws InterruptedException {
        // After 500 ms setup runs again. If the start is still pending, it queues another delayed
        // stop. If running was turned back on meanwhile, the normal path runs instead.
        Thread.sleep(500L);
        service.setup();
        return Unit.INSTANCE;
    }

    private static Unit setup$lambda$1(MDNSService service, JmDns jmdns) {
        // Cleared before closing so later setup or update calls no longer use the instance being
        // closed.
        service.jmdns = null;
        try {
            if (false) {
                throw (IOException) null;
            }
            MulticastLock multicastLock = service.multicastLock;
            if (multicastLock != null) {
                multicastLock.invoke(Boolean.FALSE);
            }
            ((JmDnsImpl) jmdns).close();
        } catch (IOException e) {
            // Close failures are only logged, and jmdns stays null.
            Log.logger.error(service.tag, "Failed to close jmDNS", e);
        }
        return Unit.INSTANCE;
    }

    private static Unit setup$lambda$2(MDNSService service, InetSocketAddress address) {
        try {
            if (false) {
                throw (IOException) null;
            }
            InetAddress inetAddress = address.getAddress();
            JmDns jmdns = new JmDnsImpl(inetAddress);
            // Reset so that update registers the listener and the service again on the new
            // instance.
            service.advertiserRegistered = false;
            service.discovererRegistered = false;
            String mDNSFullServiceType = service.mDNSFullServiceType;
            String mdnsServiceName = service.nearby.getMDNSServiceName();
            // The record uses the nearby service name and the TCP server's port. For example, a
            // server on port 5000 is advertised on 5000.
            service.localService = ServiceInfo.create(mDNSFullServiceType, address.getPort(), mdnsServiceName);
            // Assigned after localService, so update sees both together.
            service.jmdns = jmdns;
            MulticastLock multicastLock = service.multicastLock;
            if (multicastLock != null) {
                multicastLock.invoke(Boolean.TRUE);
            }
            service.update();
        } catch (IOException e) {
            // On failure the instance and lock are undone. jmdns is left null, so a later setup
            // with running true can try again.
            Log.logger.error(service.tag, "Failed to setup Bonjour service discovery", e);
            service.jmdns = null;
            MulticastLock multicastLock = service.multicastLock;
            if (multicastLock != null) {
                multicastLock.invoke(Boolean.FALSE);
            }
        }
        // Cleared in both outcomes, so setup can again spawn a start or stop.
        service.starting = false;
        return Unit.INSTANCE;
    }

    /**
     * Synchronized because both setup and the start thread call it.
     */
    private synchronized void update() {
        JmDns jmDns2 = jmdns;
        if (jmDns2 != null) {
            if (getDiscover() && !discovererRegistered) {
                String str = mDNSFullServiceType;
                ((JmDnsImpl) jmDns2).addServiceListener(str, this, false, true);
                discovererRegistered = true;
            } else if (!getDiscover() && discovererRegistered) {
                jmDns2.removeServiceListener(mDNSFullServiceType, this);
                discovererRegistered = false;
            }
            // Returns right after registering, since the unregister branch cannot apply while
            // advertise is true.
            if (getAdvertise() && !advertiserRegistered) {
                jmDns2.registerService(localService);
                advertiserRegistered = true;
                return;
            }
            if (!getAdvertise() && advertiserRegistered) {
                // Unregisters through JmDnsImpl internals: it cancels the service's timer, stops
                // the instance timers, releases the timer and removes the map entry only if it
                // still holds this same object.
                ServiceInfo serviceInfo = localService;
                String name = ((JmDnsImpl) jmDns2).name;
                Logger logger2 = ((JmDnsImpl) jmDns2).logger;
                ConcurrentHashMap<String, ServiceInfoImpl> concurrentHashMap = ((JmDnsImpl) jmDns2).services;
                String key = serviceInfo.getKey();
                ServiceInfoImpl serviceInfoImpl = concurrentHashMap.get(key);
                if (serviceInfoImpl != null) {
                    serviceInfoImpl.timer.cancel();
                    ((JmDnsImpl) jmDns2).stopTimers();
                    serviceInfoImpl.timer.release();
                    concurrentHashMap.remove(serviceInfoImpl.getKey(), serviceInfoImpl);
                    logger2.debug("unregisterService() JmDNS {} unregistered service as {}", name, serviceInfoImpl);
                } else {
                    // A missing key only produces a warning, and advertiserRegistered is still
                    // cleared below.
                    logger2.warn("{} removing unregistered service info: {}", name, serviceInfo.getKey());
                }
                advertiserRegistered = false;
            }
        }
    }

    @Override // NearbyService
    public boolean getAdvertise() {
        return advertise;
    }

    @Override // NearbyService
    public Iterable<Object> getConnectionPointInfos() {
        // Returns one TCPServerInfo for the server's address in a new list, or the shared empty
        // list while the server has no address.
        InetSocketAddress localTCPAddress = server.getLocalTCPAddress();
        if (localTCPAddress != null) {
            TCPServerInfo[] tcpConnectionPoints = {new TCPServerInfo(localTCPAddress)};
            return new ArrayList<>(new ArrayIterable<>(tcpConnectionPoints));
        }
        return EmptyLists.EMPTY;
    }

    @Override // NearbyService
    public boolean getDiscover() {
        return discover;
    }

    public final MulticastLock getMulticastLock() {
        return multicastLock;
    }

    public final Nearby getNearby() {
        return nearby;
    }

    @Override // NearbyService
    public boolean getRunning() {
        return running;
    }

    @Override // ServiceListener
    public void serviceAdded(ServiceEvent event) {
        // Listeners are notified while holding the listener collection's lock, so the set cannot
        // change during the loop.
        synchronized (nearby.getListeners()) {
            for (NearbyListener nearbyListener : nearby.getListeners()) {
                nearbyListener.onEndpointResolutionStarted(((ServiceEventImpl) event).info.getKey(), ((ServiceEventImpl) event).name);
            }
        }
        JmDnsImpl jmdns = (JmDnsImpl) ((ServiceEventImpl) event).getSource();
        String type = ((ServiceEventImpl) event).type;
        String name = ((ServiceEventImpl) event).name;
        // Looks up the cached info for this type and name with an empty subtype.
        ServiceInfoImpl info = jmdns.getServiceInfoFromCache(type, name, "");
        // Give the resolution up to 30 * 200 ms to complete.
        synchronized (info) {
            // The wait blocks this callback thread and ends early once the info is announced. An
            // interrupt is swallowed and the loop goes on to the next wait.
            for (long j = 0L; j < 30L && !info.isAnnounced(); j++) {
                try {
                    info.wait(200L);
                } catch (InterruptedException unused) {
                }
            }
        }
    }

    @Override // ServiceListener
    public void serviceRemoved(ServiceEvent event) {
        Connection connection;
        ServiceInfo info = ((ServiceEventImpl) event).info;
        // A service without addresses cannot be matched to a connection, so it is ignored.
        if (info.getInetAddresses().length == 0) {
            return;
        }
        // Matching uses only the first address, together with the port.
        var inetSocketAddress = new InetSocketAddress(NearbyCoreKt.getAddressString(info.getInetAddresses()[0]), ((ServiceInfoImpl) info).port);
        Iterable<EndPoint> values = nearby.getEndpoints().values();
        var arrayList = new ArrayList<>(Collections.collectionSizeOrDefault(values, 10));
        // For each endpoint, the first outgoing connection whose remote address equals the removed
        // service's address is collected.
        for (EndPoint endPoint : values) {
            Iterator<Connection> it2 = endPoint.getConnections().iterator();
            Connection next = null;
            while (true) {
                if (it2.hasNext()) {
                    var element = it2.next();
                    if (element instanceof OutgoingConnection) {
                        InetSocketAddress remoteAddress = ((OutgoingConnection) element).getRemoteAddress();
                        if (Addresses.equal(remoteAddress, inetSocketAddress)) {
                            next = element;
                            break;
                        }
                        continue;
                    }
                } else {
                    break;
                }
            }
            if (next != null) {
                arrayList.add(next);
            }
        }
        if (!(!arrayList.isEmpty())) {
            connection = null;
        } else {
            // The first match found across all endpoints is used, and its state is read.
            connection = (Connection) arrayList.get(0);
        }
        if (connection != null) {
            connection.getState();
        }
    }

    @Override // ServiceListener
    public void serviceResolved(ServiceEvent event) {
        synchronized (nearby.getListeners()) {
            for (NearbyListener nearbyListener : nearby.getListeners()) {
                nearbyListener.onEndpointResolutionFinished(((ServiceEventImpl) event).info.getKey());
            }
        }
        // Snapshot of the local record, because the start and stop threads can replace or clear
        // it.
        ServiceInfo serviceInfo = localService;
        ServiceInfo info = ((ServiceEventImpl) event).info;
        if (info.getInetAddresses().length == 0) {
            Log.logger.info(tag, "Service dropped since it does not provides an InetAddress: " + ((ServiceEventImpl) event).info);
            return;
        }
        // Ignore our own advertised service.
        if (serviceInfo != null && ((ServiceInfoImpl) serviceInfo).port == ((ServiceInfoImpl) info).port) {
            var inetAddresses = serviceInfo.getInetAddresses();
            var inetAddresses2 = info.getInetAddresses();
            // The service is its own when the port is equal and any address is shared. For
            // example, port 5000 on both with one common interface address.
            if (isSameInetAddress(inetAddresses, inetAddresses2)) {
                return;
            }
        }
        // Only the first advertised address is used for the connection.
        var inetSocketAddress = new InetSocketAddress(NearbyCoreKt.getAddressString(info.getInetAddresses()[0]), ((ServiceInfoImpl) info).port);
        TCPServerInfo tcpConnectionPoint = new TCPServerInfo(inetSocketAddress);
        // Looks for an endpoint that already has an outgoing connection to this address. The
        // labeled break leaves both loops at the first match.
        Iterator<EndPoint> it2 = nearby.getEndpoints().values().iterator();
        EndPoint endPoint = null;
        loop3:
        while (true) {
            if (it2.hasNext()) {
                EndPoint element = it2.next();
                Iterator<Connection> iterator = element.getConnections().iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        Connection nearbyConnection = iterator.next();
                        if (!(nearbyConnection instanceof OutgoingConnection)) {
                            continue;
                        } else {
                            if (Addresses.equal(((OutgoingConnection) nearbyConnection).getRemoteAddress(), inetSocketAddress)) {
                                endPoint = element;
                                break loop3;
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                break;
            }
        }
        // An already connected endpoint is kept. When there is no match, or the endpoint is not
        // connected, a new outgoing connection is opened.
        if (endPoint != null && endPoint.isConnected(1)) {
            return;
        }
        var connection = new OutgoingNearbyConnection(nearby, tcpConnectionPoint, null, 4, null);
        connection.connect();
    }

    @Override // NearbyService
    public void setAdvertise(boolean value) {
        // Returns early so that setup runs only when the value really changes. The same holds for
        // the other two setters.
        if (advertise == value) {
            return;
        }
        advertise = value;
        setup();
    }

    @Override // NearbyService
    public void setDiscover(boolean value) {
        if (discover == value) {
            return;
        }
        discover = value;
        setup();
    }

    public final void setMulticastLock(MulticastLock multicastLock2) {
        multicastLock = multicastLock2;
    }

    @Override // NearbyService
    public void setRunning(boolean value) {
        if (running == value) {
            return;
        }
        running = value;
        setup();
    }
}
