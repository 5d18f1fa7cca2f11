/*
 * Steps two physics scenes at 60 Hz and asserts where the bodies end up. The first drops a die
 * with a tilt, a push and a force onto a ground body. The second drives a puck into a compound of
 * planes. Each test builds its world, adds bodies, sets their motion and then only calls step
 * before reading transforms and velocities.
 */
package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

import app.game.SceneCamera;

public class PhysicsWorldTest {
    @Test
    public void thrownDieSettlesOnAFaceOfTheGround() {
        // As DiceRollerWidget and NullShadowRenderer build it: gravity down Y, a ground plane, a die.
        PhysicsWorld world = new PhysicsWorld(new Vector3(0, -10, 0));
        world.addBody(PhysicsWorld.createSphere(new Vector3(0, 1, 0), 0), 1.01f, 0);
        SwitchableBody die = new SwitchableBody(null, new ModelInstance(new Model()), world);
        die.setBodyTransform(new Matrix4().setToTranslation(0, 3, 0).rotate(Vector3.X, 35).rotate(Vector3.Z, 20));
        die.moveBody(new Vector3(2, 0, 1));
        die.applyForce(new Vector3(6, 3, 2));

        // 600 steps of 1/60 s simulate ten seconds, long enough for the die to come to rest.
        for (int i = 0; i < 600; i++) {
            world.step(1 / 60f);
        }

        Matrix4 transform = die.modelInstance.transform;
        assertEquals(0.555f, transform.getTranslation(new Vector3()).y, 0.03f);
        float up = 0;
        // Each face direction is rotated by the die's final transform; the largest resulting Y
        // belongs to the face pointing most nearly up, and a value above 0.995 means that face is
        // almost exactly vertical.
        for (Vector3 direction : SwitchableBody.directions) {
            up = Math.max(up, new Vector3(direction).rot(transform).y);
        }
        assertTrue("a face lies flat, up=" + up, up > 0.995f);
        assertFalse("the die rests", die.activeBody.isActive());
    }

    @Test
    public void puckBouncesOffTheRinkWall() {
        // As HockeyGame builds its rink: a compound of planes, and pucks in the XY plane.
        SceneCamera world = new SceneCamera();
        PlaneShape walls = PhysicsWorld.createPlane();
        walls.expandBounds(new Matrix4(), PhysicsWorld.createSphere(new Vector3(+1, 0, 0), -5));
        world.addBody(walls, 0.5f, 1);
        PhysicsActor puck = new PhysicsActor(world, -3, 0, 1, 10, 0.95f, 0.95f);
        puck.body.setLinearVelocity(new Vector3(-10, 0, 0));

        // 30 steps are half a second: at 10 units per second from x = -3, the puck has time to
        // reach the wall, and a positive X velocity at the end shows it reversed.
        for (int i = 0; i < 30; i++) {
            world.step(1 / 60f);
        }

        assertTrue("back from the wall, x=" + puck.center.x, puck.center.x > -4.5f && puck.body.linearVelocity.x > 0);
        // Y staying within 1e-4 of 0 shows the bounce keeps the puck in the XY plane.
        assertEquals(0f, puck.center.y, 1e-4f);
    }
}
