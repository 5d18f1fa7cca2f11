package app.physics;

import com.badlogic.gdx.utils.Align;

import org.welvidex.bgl.ui.widgets.ActorAnchor;

import linearmath.MotionState;
import linearmath.Shape;

/**
 * Keeps a PhysicsActor's center and turn on its body's pose, and its drawn actor there as the
 * boards place it: 64 pixels a unit from the anchor's offsets, centred, turned as the body.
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
        actor.scale = transform.basis.getRotation();
        ActorAnchor widget = actor.widget;
        if (widget != null) {
            widget.actor.setPosition(actor.center.x * 64f + widget.offsetX, actor.center.y * 64f + widget.offsetY, Align.center);
            widget.actor.setRotation(actor.scale);
        }
    }
}
