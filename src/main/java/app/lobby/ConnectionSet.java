/*
 * Tracks a set of endpoints keyed by their UUID, retaining each endpoint once when it is first
 * added and releasing it when it leaves the set. Every read or write of the map happens while
 * holding the map's own lock. Broadcasts go to whatever targets are present when send takes that
 * lock.
 */
package app.lobby;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.nearby.EndPoint;

public final class ConnectionSet {

    /**
     * Public and mutable, so outside code that touches it must also synchronize on it.
     * LinkedHashMap makes send deliver in the order endpoints were first added.
     */
    public final Map<UUID, EndPoint> targets = new LinkedHashMap<UUID, EndPoint>();

    public final void connect(Collection<EndPoint> endPoints) {
        synchronized (targets) {
            for (EndPoint endPoint : endPoints) {
                // put returns null only when the UUID was absent, so connecting an endpoint that
                // is already present does not retain it a second time.
                if (targets.put(endPoint.info.getUuid(), endPoint) == null) {
                    endPoint.retain();
                }
            }
        }
    }

    public final void disconnect(EndPoint endPoint) {
        if (endPoint == null) {
            return;
        }
        synchronized (targets) {
            // Release happens only if something was actually removed, so disconnecting an endpoint
            // that is not present, or disconnecting it twice, does not release it again.
            if (targets.remove(endPoint.info.getUuid()) != null) {
                endPoint.release();
            }
        }
    }

    public final void disconnectAll() {
        synchronized (targets) {
            for (final EndPoint endPoint : targets.values()) {
                endPoint.release();
            }
            // Clearing comes after the release loop, so every endpoint that was held is released
            // exactly once.
            targets.clear();
        }
    }

    public final boolean has(UUID endPointId) {
        if (endPointId == null) {
            return false;
        }
        synchronized (targets) {
            return targets.containsKey(endPointId);
        }
    }

    public final void send(Object object, boolean reliable) {
        synchronized (targets) {
            for (final EndPoint endPoint : targets.values()) {
                // The lock is held for the whole broadcast, so a concurrent connect or disconnect
                // waits until every target has been sent the object.
                endPoint.send(object, reliable);
            }
        }
    }

    public final void connect(EndPoint endPoint) {
        if (endPoint == null) {
            return;
        }
        synchronized (targets) {
            if (targets.put(endPoint.info.getUuid(), endPoint) == null) {
                endPoint.retain();
            }
        }
    }

}
