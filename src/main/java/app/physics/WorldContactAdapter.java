/*
 * Forwards the simulation's separation callback to the world's ImpactListeners: each listener's
 * onContactStart receives the two bodies' Integer userPointer ids.
 */
package app.physics;

import collision.Body;
import globals.ContactCallback;

import java.util.Iterator;

public final class WorldContactAdapter extends ContactCallback {
    public final PhysicsWorld world;

    public WorldContactAdapter(PhysicsWorld world) {
        this.world = world;
    }

    @Override
    public final void onSeparate(Body body0, Body body1) {
        Object obj0 = body0.userPointer;
        // A body without an Integer userPointer is reported as 0.
        int userIndex0 = obj0 instanceof Integer ? (Integer) obj0 : 0;
        Object obj1 = body1.userPointer;
        int userIndex1 = obj1 instanceof Integer ? (Integer) obj1 : 0;

        Iterator<ImpactListener> iterator = world.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onContactStart(userIndex0, userIndex1);
        }
    }
}
