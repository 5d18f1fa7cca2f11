package app.lobby;

import java.util.UUID;

import app.transport.DispatchRunnable;
import app.nearby.EndPoint;
import app.nearby.PacketHandler;
import app.tasks.LobbyUpdateTask;
import com.badlogic.gdx.Gdx;
import org.welvidex.fpack.network.Address;

public final class NetworkMessageListener extends PacketHandler {
    public final NetworkManager manager;

    public NetworkMessageListener(NetworkManager manager) {
        this.manager = manager;
    }

    /**
     * Every message is dispatched with kind 2. An EndpointConnections message is first dispatched
     * with kind 1 and replaces the stored history.
     */
    @Override
    public void handle(EndPoint endpoint, Object message) {
        if (message instanceof EndpointConnections) {
            Address current = manager.getConnectedAddress();
            NearbyAddress nearby = current instanceof NearbyAddress ? (NearbyAddress) current : null;
            // Null when the manager is not connected through a nearby address.
            UUID uuid = nearby != null ? nearby.getUuid() : null;
            Gdx.app.postRunnable(new DispatchRunnable(manager, uuid, message, 1));

            // The old history is captured before the swap so the update task can compare the
            // previous and new connection lists.
            EndpointConnections previous = manager.history;
            manager.history = (EndpointConnections) message;

            Gdx.app.postRunnable(new LobbyUpdateTask(message, manager, uuid, previous, 1));
        }

        Gdx.app.postRunnable(new DispatchRunnable(manager, endpoint, message, 2));
    }

    @Override
    public Runnable endpointTask(EndPoint endpoint, int kind) {
        return new EndpointTask(manager, endpoint, kind);
    }
}
