/*
 * Tracks nearby devices and the current lobby mode for a game screen, and answers questions about
 * addresses for the UI. Incoming packets arrive through the registered NetworkMessageListener,
 * which replaces the history and hands each message to the current state. Lookups such as flagsOf
 * and isOnline check the local device first, then live connections, then the stored history.
 * resetToOffline closes the current state and installs an OfflineState, and dispose must be called
 * to take the listener out of the nearby manager's handler list.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.Objects;
import java.util.UUID;

import app.game.PlayerType;
import app.nearby.EndPoint;
import app.nearby.EndPointInfo;
import app.nearby.NearbyManager;
import app.boot.BaseScreen;
import app.font.PixelSnapLabel;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreen;
import org.welvidex.fpack.network.Address;

public final class NetworkManager implements Disposable {
    public final app.game2.BaseGame app;
    public final app.game2.GameScreen context;
    public final NearbyAddress localAddress;
    public final NetworkMessageListener listener;
    public final String tag;
    /**
     * Last known end point list with a parallel array of link flags, replaced as a whole by the
     * listener; it starts empty, so lookups fall through to not found.
     */
    public EndpointConnections history;
    /**
     * Current lobby mode; callers close the old one before swapping it, as resetToOffline and
     * SearchDialog do.
     */
    public LobbyState state;

    public NetworkManager(app.game2.BaseGame app, app.game2.GameScreen context) {
        this.app = app;
        this.context = context;
        this.history = new EndpointConnections(new EndPointInfo[0], new int[0]);
        this.state = new OfflineState(context);
        this.tag = "NetworkManager";
        // The local address is built from the local device UUID, so comparing with it identifies
        // this device in the lookups below.
        UUID uuid = context.nearbyManager.localDevice.getUuid();
        this.localAddress = new NearbyAddress(uuid);
        this.listener = new NetworkMessageListener(this);

        NearbyManager nearby = context.nearbyManager;
        if (nearby != null) {
            // Add and remove both lock packetHandlers, because that list is shared with the nearby
            // manager.
            synchronized (nearby.packetHandlers) {
                nearby.packetHandlers.add(listener);
            }
        }
    }

    /**
     * Builds a new address on each call from the end point's UUID; received messages and endpoint
     * tasks are routed to the state this way.
     */
    public static NearbyAddress addressOf(EndPoint endpoint) {
        return new NearbyAddress(endpoint.info.getUuid());
    }

    // bit 0: Wi-Fi link, bit 1: Bluetooth link
    public int flagsOf(Address address) {
        if (address instanceof NearbyAddress) {
            UUID uuid = context.nearbyManager.localDevice.getUuid();
            if (Objects.equals(((NearbyAddress) address).getUuid(), uuid)) return 0;

            // A live connection answers from its current links: an end point with both the 0x01
            // and 0x02 links yields 3. Otherwise the history entry's stored value is returned as
            // it is, and an unknown address yields 0, the same as the local device.
            EndPoint endpoint = context.nearbyManager.connections.get(((NearbyAddress) address).getUuid());
            if (endpoint != null) {
                int flags = 0;
                if (endpoint.hasConnection(0x01)) flags |= 1 << 0;
                if (endpoint.hasConnection(0x02)) flags |= 1 << 1;
                return flags;
            }

            int index = -1;
            EndPointInfo[] endpoints = history.getEndpoints();
            for (int i = 0, k = endpoints.length; i < k; i++) {
                if (Objects.equals(endpoints[i].getUuid(), ((NearbyAddress) address).getUuid())) {
                    index = i;
                    break;
                }
            }
            if (index == -1) return 0;
            return history.getConnections()[index];
        }
        return 0;
    }

    public Address getConnectedAddress() {
        LobbyState state = this.state;
        // A LobbySession answers with its own local address and a GuestLobbyHandler with its
        // target; any other mode has none.
        return state instanceof LobbySession ? ((LobbySession) state).localAddress : state instanceof GuestLobbyHandler ? ((GuestLobbyHandler) state).target : null;
    }

    @Override
    public void dispose() {
        NearbyManager nearby = context.nearbyManager;
        if (nearby != null) {
            NetworkMessageListener listener = this.listener;
            synchronized (nearby.packetHandlers) {
                nearby.packetHandlers.remove(listener);
            }
        }
    }

    public Address getHostAddress() {
        LobbyState state = this.state;
        // For a guest this reports localTarget rather than target.
        return state instanceof LobbySession ? ((LobbySession) state).localAddress : state instanceof GuestLobbyHandler ? ((GuestLobbyHandler) state).localTarget : null;
    }

    /**
     * Only the local device and live connections have names here; the history is not consulted, so
     * a disconnected device or any non-nearby address reads Unknown.
     */
    public String getNameOf(Address address) {
        if (address instanceof NearbyAddress) {
            EndPointInfo info = null;
            if (Objects.equals(address, localAddress)) {
                info = context.nearbyManager.localDevice;
            } else {
                EndPoint endpoint = context.nearbyManager.connections.get(((NearbyAddress) address).getUuid());
                if (endpoint != null) {
                    info = endpoint.info;
                }
            }

            if (info != null) {
                return info.getName();
            }
        }

        return "Unknown";
    }

    public boolean isOnline(Address address) {
        if (address instanceof NearbyAddress) {
            if (Objects.equals(((NearbyAddress) address).getUuid(), context.nearbyManager.localDevice.getUuid())) return true;

            // A live end point is online only while its state is 0. Otherwise a history entry
            // counts as online when its stored flags are nonzero, and an unknown address is
            // offline.
            EndPoint endpoint = context.nearbyManager.connections.get(((NearbyAddress) address).getUuid());
            if (endpoint != null) {
                return endpoint.state == 0;
            }

            int index = -1;
            EndPointInfo[] endpoints = history.getEndpoints();
            for (int i = 0, k = endpoints.length; i < k; i++) {
                if (Objects.equals(endpoints[i].getUuid(), ((NearbyAddress) address).getUuid())) {
                    index = i;
                    break;
                }
            }

            if (index == -1) return false;
            return history.getConnections()[index] != 0;
        }

        return false;
    }

    /**
     * Hosting and client are told apart by whether the session's local address is a NearbyAddress;
     * any mode other than LobbySession is neither.
     */
    public boolean isHosting() {
        LobbyState state = this.state;
        return state instanceof LobbySession && ((LobbySession) state).localAddress instanceof NearbyAddress;
    }

    public boolean isClient() {
        LobbyState state = this.state;
        return state instanceof LobbySession && !(((LobbySession) state).localAddress instanceof NearbyAddress);
    }

    /**
     * Builds a column with a 64-pixel icon and, when a name is found, a label under it. The name
     * comes from the local device, a live end point or, failing those, the history. A non-nearby
     * address gets a plain phone icon and no label.
     */
    public Table buildRow(Address address) {
        String name = null;
        Table row = new Table(context.skin);
        if (address instanceof NearbyAddress) {
            Skin skin = context.skin;
            row.add(new Image(new AddressIcon(this, (NearbyAddress) address, skin), Scaling.fit)).size(64f).row();
            if (!Objects.equals(((NearbyAddress) address).getUuid(), context.nearbyManager.localDevice.getUuid())) {
                EndPoint endpoint = context.nearbyManager.connections.get(((NearbyAddress) address).getUuid());
                if (endpoint != null && endpoint.info != null) {
                    name = endpoint.info.getName();
                } else {
                    EndPointInfo last = null;
                    for (EndPointInfo previous : history.getEndpoints()) {
                        if (Objects.equals(previous.getUuid(), ((NearbyAddress) address).getUuid())) {
                            last = previous;
                            break;
                        }
                    }
                    if (last != null) name = last.getName();
                }
            } else {
                NearbyManager nearby = context.nearbyManager;
                name = nearby.localDevice.getName();
            }
            if (name != null) {
                row.add(new PixelSnapLabel(name, context.skin)).row();
            }
        } else {
            row.add(new Image(context.skin.getDrawable("icon-phone"), Scaling.fit)).size(64f).row();
        }
        return row;
    }

    /**
     * Messages go only to live nearby connections; an address with no current end point, or of
     * another kind, is dropped without notice.
     */
    public void sendTo(Address address, Object message, boolean immediate) {
        if (address instanceof NearbyAddress) {
            EndPoint endpoint = context.nearbyManager.connections.get(((NearbyAddress) address).getUuid());
            if (endpoint != null) {
                endpoint.send(message, immediate);
            }
        }
    }

    /**
     * Acts only as a guest with a known host: each profile is wrapped with the host address and
     * this device's name, and the whole list is sent at once to the handler's target. In any other
     * mode the call does nothing.
     */
    public void updatePlayers(app.game.PlayerProfile[] players) {
        int i;

        LobbyState state = this.state;
        if (state instanceof GuestLobbyHandler) {
            Address hostAddress = getHostAddress();
            if (hostAddress == null) return;

            int k;
            LobbyPlayer[] output = new LobbyPlayer[k = players.length];
            for (i = 0; i < k; i++) {
                String localName = context.nearbyManager.localDevice.getName();
                UUID id = players[i].id;
                app.game.PlayerProfile data = players[i];
                UUID linkedId = data.linkedId;
                String name = data.name;
                PlayerType type = players[i].type;
                String icon = players[i].skinPath;
                output[i] = new LobbyPlayer(hostAddress, localName, id, linkedId, name, type, icon);
            }
            sendTo(((GuestLobbyHandler) state).target, new PlayerListMessage(output), true);
        }
    }

    /**
     * Does nothing when already offline. Otherwise the old state is closed before an OfflineState
     * replaces it, and that constructor stops serving, scanning and advertising. Then the lobby
     * modal fades out, and a running game with online players is released and ended with the end
     * dialog.
     */
    public void resetToOffline() {
        LobbyState state = this.state;
        if (!(state instanceof OfflineState)) {
            state.close();
            this.state = new OfflineState(context);

            var screen = context.game.getScreen();
            if (screen != null) {
                BaseScreen base = (BaseScreen) screen;
                ModalBackground modal = (ModalBackground) base.stage.getRoot().findActor("LobbyModal");
                if (modal != null) {
                    modal.hideWithFade();
                }

                if (base instanceof GameScreen) {
                    GameScreen gameScreen = (GameScreen) base;
                    ZoomControl zoomControl = gameScreen.gameWidget;
                    if (zoomControl != null) {
                        if (((AnimatedGroup) zoomControl).world.spec.hasOnlinePlayers()) {
                            gameScreen.releaseGame();
                            gameScreen.showEndDialog(true);
                        }
                    }
                }
            }
        }
    }
}
