/*
 * Wraps one collision shape so the shape factories can hand it to addBody or expandBounds.
 */
package app.physics;

import com.badlogic.gdx.Gdx;

public class BodyHandle {
    public final Helpers shape;

    public BodyHandle(Helpers target) {
        shape = target;
    }
}
