package app.lobby;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.nearby.EndPoint;

/**
 * The end points a lobby state keeps connected, keyed by UUID in insertion order: each one is
 * retained once when it joins and released once when it leaves. Every access locks the map
 * (ConnectionSet in org.welvidex.fpack.network, there over the other copy's EndPoint).
 */
public final class ConnectionSet {
    public final Map<UUID, EndPoint> targets = new LinkedHashMap<>();

    public void connect(Collection<EndPoint> endPoints) {
        synchronized (targets) {
            for (EndPoint endPoint : endPoints) connect(endPoint);
        }
    }

    /** A null end point or one already in the set changes nothing. */
    public void connect(EndPoint endPoint) {
        if (endPoint == null) return;
        synchronized (targets) {
            if (targets.put(endPoint.info.getUuid(), endPoint) == null) endPoint.retain();
        }
    }

    /** Only an end point in the set is released. */
    public void disconnect(EndPoint endPoint) {
        if (endPoint == null) return;
        synchronized (targets) {
            if (targets.remove(endPoint.info.getUuid()) != null) endPoint.release();
        }
    }

    public void disconnectAll() {
        synchronized (targets) {
            for (EndPoint endPoint : targets.values()) endPoint.release();
            targets.clear();
        }
    }

    public boolean has(UUID endPointId) {
        if (endPointId == null) return false;
        synchronized (targets) {
            return targets.containsKey(endPointId);
        }
    }

    public void send(Object message, boolean reliable) {
        synchronized (targets) {
            for (EndPoint endPoint : targets.values()) endPoint.send(message, reliable);
        }
    }
}
