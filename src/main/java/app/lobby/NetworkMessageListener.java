package app.lobby;

import java.util.Objects;
import java.util.UUID;

import app.nearby.EndPoint;
import app.nearby.EndPointInfo;
import app.nearby.PacketHandler;
import com.badlogic.gdx.Gdx;
import org.welvidex.fpack.network.Address;

public final class NetworkMessageListener extends PacketHandler {
    public final NetworkManager manager;

    public NetworkMessageListener(NetworkManager manager) {
        this.manager = manager;
    }

    /**
     * Every message is handed to the current lobby state. An EndpointConnections message first
     * posts the lost and new connection notices and replaces the stored history.
     */
    @Override
    public void handle(EndPoint endpoint, Object message) {
        if (message instanceof EndpointConnections) {
            Address current = manager.getConnectedAddress();
            NearbyAddress nearby = current instanceof NearbyAddress ? (NearbyAddress) current : null;
            // Null when the manager is not connected through a nearby address.
            UUID uuid = nearby != null ? nearby.getUuid() : null;
            Gdx.app.postRunnable(() -> {
                notifyLost(uuid, (EndpointConnections) message);

                // The old history is captured before the swap so the update task can compare the
                // previous and new connection lists.
                EndpointConnections previous = manager.history;
                manager.history = (EndpointConnections) message;

                notifyChanges((EndpointConnections) message, uuid, previous);
            });
        }

        Gdx.app.postRunnable(() -> manager.state.receive(NetworkManager.addressOf(endpoint), message));
    }

    /**
     * Reports the end points connected in the stored history that the new list no longer has.
     * The local device and the lobby host (excluded, may be null) are never reported.
     */
    public void notifyLost(UUID excluded, EndpointConnections message) {
        for (int i = 0, n = manager.history.getEndpoints().length; i < n; i++) {
            if (manager.history.getConnections()[i] == 0) continue;
            EndPointInfo e = manager.history.getEndpoints()[i];
            if (Objects.equals(e.getUuid(), manager.context.nearbyManager.localDevice.getUuid()) || Objects.equals(e.getUuid(), excluded)) continue;
            boolean found = false;
            for (EndPointInfo candidate : message.getEndpoints())
                if (Objects.equals(candidate.getUuid(), e.getUuid())) {
                    found = true;
                    break;
                }
            if (!found) NotificationFactory.INSTANCE.addConnectionLost(manager.context, new NearbyAddress(e.getUuid()));
        }
    }

    /**
     * Compares the new list with the previous one (the arrays of each are parallel): an end point
     * new and connected, or connected now and not before, is reported made; one connected before
     * and not now is reported lost. The local device and the lobby host are never reported.
     */
    public void notifyChanges(EndpointConnections message, UUID excluded, EndpointConnections previous) {
        for (int i = 0, n = message.getEndpoints().length; i < n; i++) {
            EndPointInfo e = message.getEndpoints()[i];
            if (Objects.equals(e.getUuid(), manager.context.nearbyManager.localDevice.getUuid()) || Objects.equals(e.getUuid(), excluded)) continue;
            int j = 0, k = previous.getEndpoints().length;
            while (j < k && !Objects.equals(previous.getEndpoints()[j].getUuid(), e.getUuid())) j++;
            boolean now = message.getConnections()[i] != 0;
            if (j == k) {
                if (now) NotificationFactory.INSTANCE.addConnectionMade(manager.context, new NearbyAddress(e.getUuid()));
            } else if (now && previous.getConnections()[j] == 0) {
                NotificationFactory.INSTANCE.addConnectionMade(manager.context, new NearbyAddress(e.getUuid()));
            } else if (!now && previous.getConnections()[j] != 0) {
                NotificationFactory.INSTANCE.addConnectionLost(manager.context, new NearbyAddress(e.getUuid()));
            }
        }
    }

    @Override
    public Runnable endpointTask(EndPoint endpoint, int kind) {
        return new EndpointTask(manager, endpoint, kind);
    }
}
