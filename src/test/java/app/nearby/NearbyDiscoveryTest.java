/*
 * Two NearbyManagers share one Kryo pool; each gets a BonjourService on the same NsdManager and a
 * Recorder packet handler. The guest serves and advertises while the host serves and scans. The
 * test then plays the NSD side by hand: it checks the guest's registration and the host's
 * discovery type, reports the guest's service as found, and resolves it to an address taken from a
 * system property. Both sides must then see each other, and a move sent by the host must arrive at
 * the guest.
 */
package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import app.lobby.ActionPlayedMessage;
import app.lobby.GameKryoFactory;

/**
 * NSD discovery as the lobby drives it: the searching side serves and advertises its TCP server,
 * the host serves and scans; once NSD reports and resolves the advertised service (Robolectric's
 * NsdManager stands in for the radio), the host dials it over loopback and the two exchange moves.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyDiscoveryTest {
    private NearbyManager host, guest;

    @After
    public void tearDown() {
        // Serving is turned off for each manager that was built, so a test that fails midway still
        // stops its servers.
        if (host != null) host.setServing(false);
        if (guest != null) guest.setServing(false);
    }

    @Test
    public void advertisedServiceIsResolvedAndDialled() throws Exception {
        NearbyTransportTest.installApp();
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager radio = shadowOf(nsd);
        GameKryoFactory pool = new GameKryoFactory();
        host = new NearbyManager(NearbyTransportTest.store(), "Host", pool);
        guest = new NearbyManager(NearbyTransportTest.store(), "Guest", pool);
        BonjourService hostNsd = new BonjourService(nsd, host), guestNsd = new BonjourService(nsd, guest);
        host.services.add(hostNsd);
        guest.services.add(guestNsd);
        NearbyTransportTest.Recorder hostSide = new NearbyTransportTest.Recorder(), guestSide = new NearbyTransportTest.Recorder();
        host.packetHandlers.add(hostSide);
        guest.packetHandlers.add(guestSide);

        // Serving comes first, because the registration checked below must carry the port of the
        // guest's TCP server.
        guest.setServing(true);
        guest.setAdvertising(true);
        host.setServing(true);
        host.setScanning(true);

        // The shadow keeps registrations per listener, so null here means the guest never
        // advertised.
        NsdServiceInfo advertised = radio.getRegisteredServiceInfo(guestNsd.registrationListener);
        assertNotNull(advertised);
        assertEquals(guestNsd.tcpServer.localAddress.getPort(), advertised.getPort());
        assertEquals(host.serviceType, radio.getDiscoveryListenerServiceType(hostNsd.discoveryListener));

        // Found and resolved are two steps: reporting the service makes the host ask to resolve
        // it, which adds the resolve listener fetched next.
        hostNsd.discoveryListener.onServiceFound(advertised);
        NsdManager.ResolveListener resolver = radio.getResolveListeners(advertised).get(0);
        // The host address is set just before the resolve callback, and the host dials it with the
        // advertised port.
        advertised.setHost(InetAddress.getByName(System.getProperty("gsm.multiplayer.address")));
        resolver.onServiceResolved(advertised);

        // Each poll waits up to 10 seconds, and both sides must report the other.
        EndPoint guestSeenByHost = hostSide.found.poll(10, TimeUnit.SECONDS);
        EndPoint hostSeenByGuest = guestSide.found.poll(10, TimeUnit.SECONDS);
        assertNotNull(guestSeenByHost);
        assertNotNull(hostSeenByGuest);
        assertEquals("Guest", guestSeenByHost.info.getName());

        guestSeenByHost.send(new ActionPlayedMessage(0.25f, 1, 42, 2), true);
        // The guest's recorder stores the sending endpoint first, which must be the one it found,
        // and the message second, whose action must be 42.
        Object[] atGuest = guestSide.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(atGuest);
        assertEquals(hostSeenByGuest, atGuest[0]);
        assertEquals(42, ((ActionPlayedMessage) atGuest[1]).action);
    }
}
