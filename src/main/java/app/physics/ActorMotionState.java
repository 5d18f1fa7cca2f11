package app.physics;

import linearmath.MotionState;
import linearmath.Shape;

/**
 * Keeps a PhysicsActor's center on its body's position.
 */
public final class ActorMotionState extends MotionState {
    public final PhysicsActor actor;

    public ActorMotionState(PhysicsActor actor) {
        this.actor = actor;
    }

    @Override
    public Shape getWorldTransform(Shape out) {
        out.basis.idt();
        out.origin.set(actor.center.x, actor.center.y, 0f);
        return out;
    }

    @Override
    public void setWorldTransform(Shape transform) {
        actor.center.set(transform.origin.x, transform.origin.y);
    }
}
