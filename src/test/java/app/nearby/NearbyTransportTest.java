/*
 * Runs one end-to-end test of the nearby transport in a single JVM. Two NearbyManager instances
 * share one GameKryoFactory, the host's TcpServer binds to the address in a system property, and
 * an OutgoingNearbyConnection from the guest dials it. A Recorder on each side turns the
 * transport's callbacks into blocking queues, so the test waits up to ten seconds for each event
 * instead of sleeping. installApp runs first so that Gdx.app is in place before the managers are
 * built, and tearDown releases the server and the guest's channel after the run.
 */
package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import app.core4.PreferencesStore;
import app.game.PlayerType;
import app.lobby.ActionPlayedMessage;
import app.lobby.GameKryoFactory;
import app.lobby.LobbyPlayer;
import app.lobby.NearbyAddress;
import app.lobby.PlayerListMessage;
import org.welvidex.fpack.network.LobbySearch;

import prefs.Preferences;

/**
 * Two nearby managers in one JVM over loopback: the guest dials the host's TCP server, both sides
 * exchange their EndPointInfo, and lobby messages and moves sent by one arrive, decoded, at the other.
 */
public class NearbyTransportTest {
    /**
     * Kept in fields so that tearDown can release them even when an assertion fails partway
     * through.
     */
    private TcpServer server;
    private OutgoingNearbyConnection outgoing;

    /** Records what the transport hands to the app side; found end points are kept (retained). */
    static final class Recorder extends PacketHandler {
        /**
         * Each entry is {endPoint, payload}; the queue is unbounded, so add never blocks inside
         * handle, and poll with a timeout lets the test wait for the next message.
         */
        final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<EndPoint> found = new LinkedBlockingQueue<>();

        @Override
        public void handle(EndPoint endPoint, Object payload) {
            received.add(new Object[] {endPoint, payload});
        }

        @Override
        public Runnable endpointTask(EndPoint endPoint, int kind) {
            return () -> {
                // Only kind 2 is recorded; any other kind yields a task that does nothing.
                if (kind == 2) {
                    // retain is called before the end point is published to the queue, so it is
                    // already held when the test thread takes it.
                    endPoint.retain();
                    found.add(endPoint);
                }
            };
        }
    }

    /**
     * Each group name maps to one app.game.Preferences created on first request, so repeated
     * lookups of a name return the same object; each manager gets its own store, so host and guest
     * share no settings.
     */
    static PreferencesStore store() {
        HashMap<String, Preferences> groups = new HashMap<>();
        return new PreferencesStore() {
            @Override
            public Preferences getPreferences(String name) {
                return groups.computeIfAbsent(name, n -> new app.game.Preferences());
            }

            @Override
            public void dispose() {
            }
        };
    }

    @After
    public void tearDown() {
        // Both guards let tearDown run after a test that failed before creating these objects.
        if (server != null) server.enabled = false;
        // The channel is checked too, since it is absent if connect never opened one; the close is
        // awaited so the socket is gone before the next test.
        if (outgoing != null && outgoing.channel != null) outgoing.channel.close().awaitUninterruptibly();
    }

    /** The app side the transport logs to and posts on: posted tasks run at once. */
    static void installApp() {
        // The dynamic proxy runs each posted Runnable at once on the calling thread, reports
        // HeadlessDesktop for getType, and returns null for every other call.
        Gdx.app = (Application) Proxy.newProxyInstance(NearbyTransportTest.class.getClassLoader(), new Class[] {Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
                    if (method.getName().equals("getType")) return Application.ApplicationType.HeadlessDesktop;
                    return null;
                });
        // The host binds to this address; the bound address is later asserted to equal it.
        System.setProperty("gsm.multiplayer.address", "127.0.0.1");
    }

    @Test
    public void guestDialsHostAndReliableMessagesArriveBothWays() throws Exception {
        installApp();
        // A single GameKryoFactory serves both managers, so both sides encode and decode through
        // the same factory.
        GameKryoFactory pool = new GameKryoFactory();
        NearbyManager host = new NearbyManager(store(), "Host", pool);
        NearbyManager guest = new NearbyManager(store(), "Guest", pool);
        Recorder hostSide = new Recorder(), guestSide = new Recorder();
        host.packetHandlers.add(hostSide);
        guest.packetHandlers.add(guestSide);

        server = new TcpServer(host);
        server.enabled = true;
        // localAddress is read only after updateServer has run with enabled set.
        server.updateServer();
        InetSocketAddress bound = server.localAddress;
        assertNotNull(bound);
        assertEquals(System.getProperty("gsm.multiplayer.address"), bound.getAddress().getHostAddress());

        outgoing = new OutgoingNearbyConnection(guest, new TcpServerInfo(bound), null);
        outgoing.connect();

        // Each side reports the other with kind 2 after the EndPointInfo exchange; the guest's
        // UUID and the host's name then confirm that each side holds the other's info.
        EndPoint guestSeenByHost = hostSide.found.poll(10, TimeUnit.SECONDS);
        EndPoint hostSeenByGuest = guestSide.found.poll(10, TimeUnit.SECONDS);
        assertNotNull(guestSeenByHost);
        assertNotNull(hostSeenByGuest);
        assertEquals(guest.localDevice.getUuid(), guestSeenByHost.info.getUuid());
        assertEquals("Host", hostSeenByGuest.info.getName());

        // The guest asks for a lobby and sends its players; the host sends a move.
        hostSeenByGuest.send(new LobbySearch(), true);
        // nameUUIDFromBytes gives the same UUID on every run, so the id read back at the host can
        // be compared.
        UUID playerId = UUID.nameUUIDFromBytes(new byte[] {1});
        NearbyAddress guestAddress = new NearbyAddress(guest.localDevice.getUuid());
        hostSeenByGuest.send(new PlayerListMessage(new LobbyPlayer[] {
                new LobbyPlayer(guestAddress, "Guest", playerId, null, "Ann", PlayerType.Avatar, "avatar-3")}), true);
        // The test expects the two reliable messages in send order: LobbySearch first, then the
        // player list.
        Object[] atHost = hostSide.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(atHost);
        assertEquals(guestSeenByHost, atHost[0]);
        assertTrue(atHost[1] instanceof LobbySearch);
        atHost = hostSide.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(atHost);
        LobbyPlayer joined = ((PlayerListMessage) atHost[1]).players[0];
        assertEquals(guestAddress, joined.address);
        assertEquals(playerId, joined.id);
        assertEquals("Ann", joined.name);

        // The first argument is in seconds: 1.5f arrives as elapsedMs 1500, while 7 and 0x11 come
        // back unchanged as action and nextState.
        guestSeenByHost.send(new ActionPlayedMessage(1.5f, 0x10, 7, 0x11), true);
        Object[] atGuest = guestSide.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(atGuest);
        ActionPlayedMessage move = (ActionPlayedMessage) atGuest[1];
        assertEquals(7, move.action);
        assertEquals(1500, move.elapsedMs);
        assertEquals(0x11, move.nextState);

        // Each side drops its reliable message from the queue once the other acknowledged it.
        long until = System.currentTimeMillis() + 5000;
        // Checks every 20 ms for up to 5 s; the asserts after the loop report which queue still
        // holds a message if time runs out.
        while ((!hostSeenByGuest.queue.isEmpty() || !guestSeenByHost.queue.isEmpty()) && System.currentTimeMillis() < until)
            Thread.sleep(20);
        assertTrue(hostSeenByGuest.queue.isEmpty());
        assertTrue(guestSeenByHost.queue.isEmpty());

        // The host drops the link: the guest, which still holds the host, dials again, and a move
        // sent meanwhile arrives once.
        for (Transport link : new ArrayList<>(guestSeenByHost.connections)) link.disconnect();
        // Sent straight after the drop; the 500 ms poll further down fails if the host receives
        // the move a second time.
        hostSeenByGuest.send(new ActionPlayedMessage(2f, 0x11, 9, 0x12), true);
        atHost = hostSide.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(atHost);
        assertEquals(9, ((ActionPlayedMessage) atHost[1]).action);
        assertNull(hostSide.received.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(0, hostSeenByGuest.state);
    }
}
