/*
 * Turns scene2d gestures on a 3D dice view into dice actions. touchDown stores the die under the
 * pointer in touched, pan drags that die across the ground plane with physics impulses, and
 * touchUp clears it. tap tells the roll listeners which die was hit, and fling throws the dice.
 * pick casts a ray from cameraHolder's camera and is shared by tap and touchDown. The public
 * vectors and matrix are scratch state reused on every call, so the listener is not reentrant.
 */
package org.welvidex.bgl.ui.widgets;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.Gdx;

public final class ModelGestureListener extends ActorGestureListener {
    public final DiceRollerWidget diceRoller;
    /**
     * Latest pan's point on the ground plane, clamped to length 7.
     */
    public final Vector3 hitPoint = new Vector3();
    public final Vector3 tmpPosition = new Vector3();
    public final Vector2 screenPoint = new Vector2();
    /**
     * The plane y = 0 with an upward normal; pan moves dice across it.
     */
    public final Plane groundPlane = new Plane(Vector3.Y, 0f);
    /**
     * Keeps a die's transform while pan tries out a candidate position.
     */
    public final Matrix4 tmpMatrix = new Matrix4();
    public final ShadowModelWidget cameraHolder;
    /**
     * Die grabbed at touchDown, or null; fling ignores gestures while it is set, and pan needs it.
     */
    public PawnPlacement touched;

    /**
     * Throws only when no die is held, the roller is enabled, and at least one die is still
     * moving; the fling velocity is turned into a world-space throw vector.
     */
    @Override
    public final void fling(InputEvent event, float velocityX, float velocityY, int button) {
        if (touched != null || diceRoller.disabled) {
            return;
        }
        var roll = diceRoller;
        var diceLayer = roll.dice;
        boolean rolling = false;
        int size = diceLayer.size;
        for (var i = 0; i < size; ++i) {
            var rotating = diceLayer.get(i);
            if (rotating.moving) {
                rolling = true;
                break;
            }
        }
        if (rolling) {
            var ww = diceRoller.boardView;
            // With a zero-size camera viewport the projection is unusable, so no throw is made.
            if (ww.camera.viewportWidth == 0f || ww.camera.viewportHeight == 0f) {
                return;
            }
            if (roll.isVisible()) {
                SoundManager sound = roll.soundBank;
                // An optional sound plays at once; the roll sound is queued as a delayed action.
                AssetRequest s = roll.unusedSound;
                if (s != null) sound.playSound(s);

                // The delay is 17/36 of a second, about 0.47 s.
                float x = 17f / 36f;
                roll.addAction(Actions.delay(x, sound.createSoundAction(roll.rollSound)));

                var cam2 = ww.camera;
                cam2.update();
                Vector3 projected = DiceRollerWidget.tempVector;
                // Camera.unproject treats screen y as growing downward, so the y velocity is
                // negated first.
                projected.set(velocityX, -velocityY, 0f);

                cam2.unproject(projected, 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                // projected is a shared static scratch vector, so its first result is copied
                // before the second unproject reuses it.
                Vector3 v = new Vector3(projected);
                projected.setZero();
                cam2.unproject(projected, 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                // The two unprojects at depth 0 map the velocity point and the screen origin onto
                // the near plane. Their difference is the world-space direction, and scaling it by
                // 16 gives the throw vector.
                v.sub(projected).scl(16.0f);

                roll.throwDiceWith(v);
            }
        }
    }

    /** Only input events reach the gesture detection. */
    @Override
    public final boolean handle(Event event) {
        if (!(event instanceof InputEvent)) {
            return false;
        }
        var ievent = (InputEvent) event;
        return super.handle(event);
    }

    /**
     * Drags the held die toward the ground point under the pointer. Every roll listener must
     * approve the candidate position first. The body is then pushed by an impulse and the world is
     * stepped at once.
     */
    @Override
    public final void pan(InputEvent event, float screenX, float screenY, float deltaX, float deltaY) {
        PawnPlacement th = touched;
        if (th == null || th.stage == -1) {
            return;
        }
        // Dragging a die dismisses a visible result overlay.
        if (diceRoller.resultOverlay.isVisible()) {
            diceRoller.hideResult();
        }

        float inX = event.getStageX();
        float inY = event.getStageY();
        screenPoint.set(inX, inY);

        // getPickRay takes screen pixels, so the stage point is converted first.
        diceRoller.getStage().stageToScreenCoordinates(screenPoint);

        Ray pickRay = cameraHolder.camera.getPickRay
            (screenPoint.x, screenPoint.y, 0, 0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        // The result is not checked; if the ray misses the plane, hitPoint keeps the previous
        // pan's value.
        Intersector.intersectRayPlane(pickRay, groundPlane, hitPoint);

        // limit caps the vector's length, e.g. (10, 0, 0) becomes (7, 0, 0).
        hitPoint.limit(7f);

        var instance = touched.instance;
        float oldX = 0f;
        float oldZ = 0f;
        float x2 = hitPoint.x;
        float z2 = hitPoint.z;
        {
            // probe the new position to ask the listeners, then restore the old transform
            var matrix = instance.modelInstance.transform;
            tmpMatrix.set(matrix);
            // Matrix4.setTranslation edits the instance's own transform in place, which is why
            // tmpMatrix holds a copy to undo it.
            instance.setBodyTransform(matrix.setTranslation(x2, 0.6f, z2));
            boolean touchable = true;
            Array singles = diceRoller.rollListeners;
            int count = singles.size;

            for (int i = 0; i < count; ++i) {
                var bw = (BoardCallbacks) singles.get(i);
                var ss = touched;
                // One false from any listener vetoes the move; with no listeners the move is
                // allowed.
                touchable &= bw.canSelect(ss.index);
            }
            var transform = instance.modelInstance.transform;
            // oldX and oldZ receive the probed candidate position here, taken from translation
            // entries 12 and 14 before the restore.
            oldX = transform.val[12];
            oldZ = transform.val[14];
            // Restores the saved transform before any early return, so a vetoed probe leaves the
            // die unmoved.
            instance.setBodyTransform(tmpMatrix);
            if (!touchable) {
                return;
            }
        }
        instance = touched.instance;
        instance.setKinematic(false);
        instance.moveBody(Vector3.Zero);
        instance.applyForce(Vector3.Zero);

        var v = DiceRollerWidget.tempVector;
        var off = instance.modelInstance;
        float posX = off.transform.val[12];
        float posZ = off.transform.val[14];
        // The impulse is the x–z gap from the current position to the candidate, times about 240,
        // times the inverse mass. E.g. a gap of (0.5, 0, -0.25) with inverse mass 2 gives (240, 0,
        // -120).
        v.x = oldX - posX;
        v.y = 0f;
        v.z = oldZ - posZ;
        v.scl(239.99998f);
        v.scl(instance.activeBody.inverseMass);
        instance.activeBody.applyImpulse(v, Vector3.Zero);

        // Steps physics by 1/15 s right away so the die moves within this pan event.
        diceRoller.world.step(1f / 15f);
        instance.moveBody(Vector3.Zero);
        instance.applyForce(Vector3.Zero);
        int index = th.index;
        var s = touched;
        // After the step, the die's index and stage are passed to setDiceFace.
        diceRoller.setDiceFace(index, s.stage);
    }

    /**
     * Taps on empty space do nothing; otherwise every roll listener gets select with the nearest
     * picked die's index.
     */
    @Override
    public final void tap(InputEvent e, float screenX, float screenY, int count, int button) {
        float px = e.getStageX();
        float py = e.getStageY();
        var thrownDice = pick(px, py);

        if (thrownDice == null) {
            return;
        }

        var listeners = diceRoller.rollListeners;
        int size = listeners.size;

        for (int i = 0; i < size; ++i) {
            listeners.get(i).select(thrownDice.index);
        }
    }

    @Override
    public final void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        float screenX = event.getStageX();
        float screenY = event.getStageY();
        PawnPlacement hit = pick(screenX, screenY);

        touched = hit;
        // A die whose stage is -1 can't be grabbed, so touched stays null for it.
        if (touched != null && touched.stage == -1) {
            touched = null;
        }
    }

    /**
     * Releasing the pointer ends any drag.
     */
    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        touched = null;
    }

    /** Returns the die nearest to the ray origin hit by the given stage point, or null. */
    public final PawnPlacement pick(float screenX, float screenY) {
        screenPoint.set(screenX, screenY);
        diceRoller.getStage().stageToScreenCoordinates(screenPoint);

        Camera camera = cameraHolder.camera;
        Ray touchRay = camera.getPickRay
            (screenPoint.x, screenPoint.y, 0, 0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        var dice = diceRoller.dice;
        // -1 means no die has been hit yet.
        float nearestDist = -1f;
        PawnPlacement nearest = null;

        for (int i = 0; i < dice.size; ++i) {
            var piece = dice.get(i);
            var world = piece.instance.modelInstance.transform;
            world.getTranslation(this.tmpPosition);

            // Squared distance is enough for comparing.
            float dist = touchRay.origin.dst2(this.tmpPosition);
            // Dice farther than the best hit so far skip the sphere test; a tie is still tested
            // and then replaces the best.
            if (nearestDist >= 0.0F && dist > nearestDist) {
                continue;
            }

            // Each die counts as a sphere of radius 1 around its translation.
            if (Intersector.intersectRaySphere(touchRay, this.tmpPosition, 1f, null)) {
                nearest = piece;
                nearestDist = dist;
            }
        }

        return nearest;
    }

    public ModelGestureListener(DiceRollerWidget diceRoller, ShadowModelWidget cameraHolder) {
        this.diceRoller = diceRoller;
        this.cameraHolder = cameraHolder;
    }
}
