/*
 * Drags a PhysicsActor toward a pointer. touchDown records the pointer and the grab offset, and
 * setTarget stores the pointer point and passes the offset-corrected point to applyPosition. As a
 * GoalPanel, update turns the remaining gap into a force on the actor. The owner must be a
 * PhysicsActor, since every use casts it.
 */
package app.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dynamics.RigidBody;

public abstract class DragController implements GoalPanel {
    public final DragTarget owner;
    public final Vector2 position;
    public final Vector2 offset;
    public float pixelsPerUnit;
    public int pointerId;

    public DragController(DragTarget owner) {
        this.pixelsPerUnit = 32.0f;
        this.owner = owner;
        this.position = new Vector2();
        this.offset = new Vector2();
        this.pointerId = -1;
    }

    @Override
    public void update(float dt) {
        // Skips zero, negative or NaN steps, and runs only while a pointer is held (-1 means
        // none).
        if (!(dt > 0f) || pointerId < 0) {
            return;
        }
        // Caps the step at 1/12 s, so a long frame cannot shrink the force that moveBy derives by
        // dividing by dt.
        float clampDt = Math.min(dt, 0.083333336f);
        float factor = pixelsPerUnit;
        // The gap from the actor's center to the grab target is scaled by pixelsPerUnit; e.g. a
        // gap of 0.5 with the default 32 gives 16.
        float dx = (position.x + offset.x - ((PhysicsActor) owner).center.x) * factor;
        float dy = (position.y + offset.y - ((PhysicsActor) owner).center.y) * factor;
        PhysicsActor actor = (PhysicsActor) owner;
        RigidBody body = actor.body;
        // Stale forces and velocity are dropped, so the drag force alone moves the actor.
        body.clearForces();
        Vector3 zero = Vector3.Zero;
        body.setLinearVelocity(zero);
        body.setAngularVelocity(zero);
        ((PhysicsActor) owner).moveBy(dx, dy, clampDt);
    }

    public final void setTarget(float x, float y) {
        position.set(x, y);
        // applyPosition sees the point with the offset added; subtracting afterwards keeps
        // position as the raw pointer point.
        position.add(offset);
        applyPosition(position);
        position.sub(offset);
    }

    public abstract void applyPosition(Vector2 pos);

    public void touchDown(float x, float y, int pointer) {
        pointerId = pointer;
        Vector2 center = ((PhysicsActor) owner).center;
        float cx = center.x;
        float cy = center.y;
        // The offset is the center minus the touch point: center (10,5) touched at (8,4) gives
        // offset (2,1), and applyPosition receives (10,5).
        offset.set(cx, cy).sub(x, y);
        setTarget(x, y);
    }
}
