/*
 * Publishes this device's TCP server over DNS-SD and finds peers that advertise the same mDNS
 * service type, using Android's NsdManager, then opens outgoing connections to them. Each of the
 * running, advertise and discover setters changes one flag and calls setup. setup starts or stops
 * the TCP server, the discovery listener, the registration listener and the resolve executor to
 * match those flags. Discovery callbacks store each found service in serviceInfos and push its
 * name into a MapDebouncer built with this object as its listener. put resolves found names,
 * skipping this device's own registration, and onServiceResolved connects to the resolved address
 * unless an endpoint is already connected through it.
 */
package org.welvidex.fpack.network.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import unnamed.ja2;
import unnamed.o8;
import unnamed.tc0;
import unnamed.ws0;

public final class NsdService implements NearbyService, MapDebouncer.Listener<String, Object> {

    private final String tag;

    private final NsdManager nsdManager;

    private final Nearby nearby;

    private final TCPServer server;

    /**
     * Keyed by DNS-SD service name and filled by onServiceFound; put reads an entry for a found
     * service and removes it for a lost one.
     */
    private final ConcurrentHashMap<String, NsdServiceInfo> serviceInfos;

    private final MapDebouncer<String, Object> debouncer;

    /**
     * Non-null marker passed to the debouncer for a found service; onServiceLost passes null
     * instead, and put tells the two cases apart by that null.
     */
    private final Object dummy;

    private boolean running, advertise, discover;

    /**
     * Name reported back by onServiceRegistered for this device's own advertisement, which put
     * uses to skip resolving itself; cleared when the service stops.
     */
    private String serviceName;

    private NsdManager.DiscoveryListener discoverer;

    private NsdManager.RegistrationListener advertiser;

    private ExecutorService resolveExecutor;

    /**
     * These two flags are written both by setup and by NSD listener callbacks, so they are
     * volatile; each is set before the matching NsdManager call so that a repeated setup does not
     * register a second listener.
     */
    private volatile boolean discovererRegistered;

    private volatile boolean advertiserRegistered;

    public NsdService(NsdManager nsdManager, Nearby nearby) {
        this.nsdManager = Objects.requireNonNull(nsdManager);
        this.nearby = Objects.requireNonNull(nearby);
        // Suffixing the tag with the preference store keeps log lines apart when several Nearby
        // instances run side by side.
        tag = "NsdService_" + nearby.getPrefStore();
        server = new TCPServer(nearby);
        serviceInfos = new ConcurrentHashMap<>();
        debouncer = new MapDebouncer<>(2000, this);
        dummy = new Object();
    }

    @Override
    public Iterable<Object> getConnectionPointInfos() {
        // A connection point is reported only while the TCP server has a local address; otherwise
        // the fallback value is returned.
        final InetSocketAddress addr = server.getLocalTCPAddress();
        if (addr != null)
            return new ArrayList<>(new o8(new TCPServerInfo[]{new TCPServerInfo(addr)}));
        return tc0.a;
    }

    /**
     * Synchronized so that concurrent flag changes cannot interleave listener registration and
     * teardown; it is idempotent, because each branch checks the registered flags before acting.
     */
    private synchronized void setup() {
        if (!getRunning()) {
            server.setRunning(false);
            serviceName = null;

            // The listener is read into a local before the flag is cleared; stopServiceDiscovery
            // throws IllegalArgumentException for a listener that is no longer registered, which
            // is logged here rather than treated as fatal.
            final NsdManager.DiscoveryListener discoverer = this.discoverer;
            discovererRegistered = false;
            if (discoverer != null) {
                try {
                    nsdManager.stopServiceDiscovery(discoverer);
                } catch (IllegalArgumentException e) {
                    Log.w(tag, "Discovery listener was not registered anymore", e);
                }
            }
            final NsdManager.RegistrationListener advertiser = this.advertiser;
            advertiserRegistered = false;
            if (advertiser != null) {
                try {
                    nsdManager.unregisterService(advertiser);
                } catch (IllegalArgumentException e) {
                    Log.w(tag, "Registration listener was not registered anymore", e);
                }
            }
            // shutdownNow interrupts any resolve still queued or running, and nulling the field
            // makes the next start create a fresh executor.
            if (resolveExecutor != null) {
                resolveExecutor.shutdownNow();
            }
            resolveExecutor = null;
            return;
        }

        if (resolveExecutor == null)
            resolveExecutor = Executors.newSingleThreadExecutor();

        // The server must be running before anything is advertised, because its port goes into the
        // registration; if it has no address, neither discovery nor advertising starts.
        server.setRunning(true);
        final @Nullable InetSocketAddress address = server.getLocalTCPAddress();
        if (address == null) {
            ws0.w.g(tag, "Failed to setup Bonjour service discovery due to TCP server not being setup");
            return;
        }

        if (getDiscover()) {
            if (!discovererRegistered) {
                discovererRegistered = true;
                discoverer = new NsdManager.DiscoveryListener() {
                    @Override
                    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                        Log.e(tag, "Discovery start failed with error code: " + errorCode);
                        discovererRegistered = false;
                    }

                    @Override
                    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                        Log.e(tag, "Discovery stop failed with error code: " + errorCode);
                    }

                    @Override
                    public void onDiscoveryStarted(String serviceType) {
                        Log.d(tag, "Service discovery started");
                    }

                    @Override
                    public void onDiscoveryStopped(String serviceType) {
                        Log.i(tag, "Discovery stopped: " + serviceType);
                        discovererRegistered = false;
                    }

                    @Override
                    public void onServiceFound(@NotNull NsdServiceInfo serviceInfo) {
                        // The name goes through the debouncer rather than being resolved at once,
                        // so a found and lost burst for the same name can settle before put acts
                        // on it.
                        serviceInfos.put(serviceInfo.getServiceName(), serviceInfo);
                        synchronized (debouncer) {
                            debouncer.set(Objects.requireNonNull(serviceInfo.getServiceName()), dummy);
                        }
                    }

                    @Override
                    public void onServiceLost(@NotNull NsdServiceInfo serviceInfo) {
                        synchronized (debouncer) {
                            debouncer.set(Objects.requireNonNull(serviceInfo.getServiceName()), null);
                        }
                    }
                };

                try {
                    // Failures reported synchronously land in the catch block, and failures
                    // reported asynchronously land in onStartDiscoveryFailed; both clear the flag
                    // so a later setup retries.
                    nsdManager.discoverServices(nearby.getMDNSServiceType(), NsdManager.PROTOCOL_DNS_SD, discoverer);
                } catch (Exception e) {
                    discovererRegistered = false;
                    ws0.w.h(tag, "Failed to start service discovery", e);
                }
            }
        } else if (discovererRegistered) {
            // Clearing the flag first means the next setup with discover on registers a new
            // listener, even if onDiscoveryStopped never arrives.
            discovererRegistered = false;
            final NsdManager.DiscoveryListener discoverer = this.discoverer;
            if (discoverer != null) {
                try {
                    nsdManager.stopServiceDiscovery(discoverer);
                } catch (IllegalArgumentException e) {
                    Log.w(tag, "Discovery listener was not registered anymore", e);
                }
            }
        }

        if (getAdvertise()) {
            if (!advertiserRegistered) {
                advertiserRegistered = true;
                // The advertisement carries the Nearby service name and type plus the port of the
                // running TCP server.
                var serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(nearby.getMDNSServiceName());
                serviceInfo.setServiceType(nearby.getMDNSServiceType());
                serviceInfo.setPort(address.getPort());

                advertiser = new NsdManager.RegistrationListener() {
                    @Override
                    public void onRegistrationFailed(@NotNull NsdServiceInfo serviceInfo, int errorCode) {
                        Log.d(tag, "Service registration failed with error #" + errorCode + " for " + serviceInfo);
                        advertiserRegistered = false;
                    }

                    @Override
                    public void onUnregistrationFailed(@NotNull NsdServiceInfo serviceInfo, int errorCode) {
                    }

                    @Override
                    public void onServiceRegistered(@NotNull NsdServiceInfo serviceInfo) {
                        // The name can differ from the one requested, so the reported name is kept
                        // for the self check in put.
                        serviceName = serviceInfo.getServiceName();
                        Log.d(tag, "Service registered: " + serviceName);
                    }

                    @Override
                    public void onServiceUnregistered(@NotNull NsdServiceInfo arg0) {
                        advertiserRegistered = false;
                    }
                };
                try {
                    nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, advertiser);
                } catch (Exception e) {
                    advertiserRegistered = false;
                    ws0.w.h(tag, "Failed to register service", e);
                }
            }
        } else if (advertiserRegistered) {
            advertiserRegistered = false;
            final NsdManager.RegistrationListener advertiser = this.advertiser;
            if (advertiser != null) {
                try {
                    nsdManager.unregisterService(advertiser);
                } catch (IllegalArgumentException e) {
                    Log.w(tag, "Registration listener was not registered anymore", e);
                }
            }
        }
    }

    /**
     * Matches by exact remote socket address against every endpoint's outgoing connections; a new
     * connection is started when no endpoint has one or when the match's isConnected(1) is false.
     */
    private void onServiceResolved(@NotNull NsdServiceInfo serviceInfo) {
        Log.d(tag, "Service resolved: " + serviceInfo);
        final InetSocketAddress address = new InetSocketAddress(serviceHost(serviceInfo), serviceInfo.getPort());
        TCPServerInfo connectionPointInfo = new TCPServerInfo(address);
        EndPoint ep = getNearby().getEndpoints().values().stream().filter(es -> {
            for (Connection connection : es.getConnections()) {
                if (connection instanceof OutgoingConnection && Objects.equals(((OutgoingConnection) connection).getRemoteAddress(), address))
                    return true;
            }
            return false;
        }).findFirst().orElse(null);
        if (ep == null || !ep.isConnected(1))
            new OutgoingNearbyConnection(getNearby(), connectionPointInfo, null).connect();
    }

    public Nearby getNearby() {
        return nearby;
    }

    /**
     * Listener callback for the debouncer: a null value is handled as a lost service, and a
     * non-null value as a found one that may need resolving.
     */
    @Override
    public void put(@NotNull final String key, @Nullable final Object unused) {
        if (unused == null) {
            if (serviceInfos.remove(key) instanceof NsdServiceInfo serviceInfo) {
                var address = new InetSocketAddress(serviceHost(serviceInfo), serviceInfo.getPort());
                final List<Connection> l = getNearby().getEndpoints().values().stream().map(es -> {
                    for (Connection connection : es.getConnections()) {
                        if (connection instanceof OutgoingConnection && Objects.equals(((OutgoingConnection) connection).getRemoteAddress(), address))
                            return connection;
                    }
                    return null;
                }).collect(Collectors.toList());
                if (!l.isEmpty()) {
                    final Connection connection = l.get(0);
                    if (connection != null)
                        connection.getState();
                }
            }
        } else if (serviceInfos.get(key) instanceof NsdServiceInfo serviceInfo) {
            // A service is resolved only if its type matches ours, its name is not our own
            // registered name, and its name starts with our service name; for example, a peer
            // reported with extra text after our name still matches.
            if (Objects.equals(serviceInfo.getServiceType(), nearby.getMDNSServiceType())) {
                if (!key.equals(serviceName) && key.startsWith(nearby.getMDNSServiceName())) {
                    // On Android 14 and later, resolving goes through NsdApi34 on resolveExecutor;
                    // older versions use the listener-based resolveService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                        NsdApi34.INSTANCE.resolve(nsdManager, serviceInfo, resolveExecutor, tag, resolved -> {
                            onServiceResolved(resolved);
                            return ja2.a;
                        });
                    else
                        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                            @Override
                            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                                Log.e(tag, "Resolve failed with error code: " + errorCode);
                            }

                            @Override
                            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                                NsdService.this.onServiceResolved(serviceInfo);
                            }
                        });
                }
            }
        }
    }

    /**
     * Uses NsdApi34 on Android 14 and later and the deprecated getHost before that, so both paths
     * in this class build addresses the same way.
     */
    private static InetAddress serviceHost(@NotNull NsdServiceInfo serviceInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return NsdApi34.INSTANCE.serviceHost(serviceInfo);
        //noinspection deprecation
        return serviceInfo.getHost();
    }

    @Override
    public boolean getRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        // Setting the same value again returns early, so setup runs only on a real change.
        if (this.running == running)
            return;
        this.running = running;
        setup();
    }

    @Override
    public boolean getAdvertise() {
        return advertise;
    }

    @Override
    public void setAdvertise(boolean advertise) {
        if (this.advertise == advertise)
            return;
        this.advertise = advertise;
        setup();
    }

    @Override
    public boolean getDiscover() {
        return discover;
    }

    @Override
    public void setDiscover(boolean discover) {
        if (this.discover == discover)
            return;
        this.discover = discover;
        setup();
    }

}
