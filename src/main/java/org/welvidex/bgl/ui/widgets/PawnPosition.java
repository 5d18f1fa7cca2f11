/*
 * A mutable description of where and how a pawn actor should sit: position, the z value, rotation,
 * scale, visibility, toggle state and parent group. applyTo snaps any actor to it at once.
 * moveActorTo animates a PawnActor toward it through the actor's timeline, first moving it to the
 * target parent while keeping its world placement. reparent instead rewrites this object's own
 * fields so that a new parent gives the same world placement. Both reparenting paths use
 * computeWorldTransform, which walks up the parent chain and borrows temporary Affine2 instances
 * from a shared pool.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;

import java.util.Locale;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public final class PawnPosition {
    public float x = 0;
    public float y = 0;
    /**
     * Depth-like value: applyTo passes it to FloatValueHolder actors, and moveActorTo hands it to
     * moveZ.
     */
    public float z = 0;
    public float rotation = 0;
    public float scaleX = 1;
    public float scaleY = 1;
    public boolean visible = true;
    /**
     * Target state for AnimatedToggle actors; other actor types ignore it.
     */
    public boolean flipped = true;
    /**
     * A null parent means the actor ends up removed from any group.
     */
    public Group parent = null;

    /**
     * The scratch objects below are reused by every call instead of being allocated per call.
     * Pools.get hands back libGDX's shared pool for Affine2.
     */
    public final Vector2 tmpOrigin = new Vector2();
    public final Actor scratchActor = new Actor();
    public final Pool<Affine2> affinePool = Pools.get(Affine2.class);

    public final void applyTo(final Actor actor, final boolean reset) {
        if (reset) {
            // With reset, queued actions are dropped first so that nothing later overrides the
            // values snapped below.
            actor.clearActions();

            if (actor instanceof PawnActor pawn) {
                // Cancel all timeline channels of the pawn
                pawn.getTimeLine().cancel(95);
            }
        }

        // Changing the parent removes the actor and then re-adds it. With a null target parent it
        // stays detached.
        if (actor.getParent() != parent) {
            actor.remove();
            if (parent != null) {
                parent.addActor(actor);
            }
        }

        actor.setPosition(x, y);
        actor.setRotation(rotation);
        actor.setScale(scaleX, scaleY);
        actor.setVisible(visible);
        if (actor instanceof FloatValueHolder valueHolder) {
            valueHolder.setValue(z);
        }

        // The toggle is switched only when its state differs, so an actor that already matches is
        // left untouched.
        if (actor instanceof AnimatedToggle toggle && flipped != toggle.isFullyOn()) {
            toggle.setStateImmediately(flipped);
        }
    }

    public final void applyToPolygon(final Polygon polygon) {
        polygon.setRotation(rotation);
        polygon.setScale(scaleX, scaleY);
        polygon.setPosition(x, y);
    }

    public final boolean moveActorTo(final PawnActor actor,
                                     final float duration,
                                     final boolean bounce,
                                     final float delay) {

        // The parent is switched first so that every later comparison and animation runs in the
        // target parent's local coordinates.
        if (parent != actor.getParent()) {
            if (parent == null) {
                actor.remove();

            } else {
                Actor origParent = actor.getParent();
                if (origParent != null) {
                    Affine2 m1 = affinePool.obtain(),
                        m2 = affinePool.obtain();
                    // m2 becomes inverse(newParentWorld) * actorWorld, which is the actor's
                    // transform expressed inside the new parent.
                    computeWorldTransform(actor, m1);
                    computeWorldTransform(parent, m2);
                    m2.inv();
                    m2.mul(m1);
                    float originX = actor.getOriginX();
                    float originY = actor.getOriginY();
                    tmpOrigin.set(originX, originY);
                    m2.applyTo(tmpOrigin);
                    // The matrix maps the origin to position plus origin, so subtracting the
                    // origin gives the bottom-left position that setPosition expects.
                    tmpOrigin.sub(actor.getOriginX(), actor.getOriginY());
                    actor.setPosition(tmpOrigin.x, tmpOrigin.y);
                    // The rotation is read from whichever matrix column gives a stable atan2. For
                    // a pure 90° turn, m00=0, m10=1, m01=-1 and m11=0, so atan2(-m01, m11) =
                    // atan2(1, 0) = 90°.
                    float rotation = ((m2.m10 > m2.m00) ? MathUtils.atan2(-m2.m01, m2.m11) : MathUtils.atan2(m2.m10, m2.m00)) * MathUtils.radiansToDegrees;
                    actor.setRotation(rotation);
                    // Each scale is divided by whichever of sin or cos has the larger magnitude.
                    // At 90°, sin=1, so scaleX = m10/1 = 1 and scaleY = -m01/1 = 1.
                    float scaleX = (Math.abs(MathUtils.sinDeg(rotation)) > Math.abs(MathUtils.cosDeg(rotation))) ? (m2.m10 / MathUtils.sinDeg(rotation)) : m2.m00 / MathUtils.cosDeg(rotation);
                    // A result within 1e-9 of zero leaves the actor's current scale in place.
                    if (Math.abs(scaleX) > 0.000000001f) {
                        actor.setScaleX(scaleX);
                    }
                    float scaleY = (Math.abs(MathUtils.sinDeg(rotation)) > Math.abs(MathUtils.cosDeg(rotation))) ? (-m2.m01 / MathUtils.sinDeg(rotation)) : m2.m11 / MathUtils.cosDeg(rotation);
                    if (Math.abs(scaleY) > 0.000000001f) {
                        actor.setScaleY(scaleY);
                    }
                    affinePool.free(m1);
                    affinePool.free(m2);
                    actor.remove();
                } else
                    actor.setPosition(x, y);

                parent.addActor(actor);
            }
        }

        boolean changed = false;

        //Force hide actor
        if (!actor.isVisible() && visible) {
            // An actor that is hidden but should appear is first run through this method with
            // visible false and zero duration and delay. That sets its alpha to 0 and settles the
            // other properties, so the fade-in below starts from transparent. The flag is then
            // restored.
            visible = false;
            moveActorTo(actor, 0f, false, 0);
            visible = true;
        }

        //Rotation cycling
        rotation = rotation % 360f;
        actor.setRotation(actor.getRotation() % 360);

        if (actor instanceof AnimatedToggle toggle) {
            if (flipped != toggle.isFullyOn()) {
                if (duration > 0) {
                    // The dominant axis of travel picks the toggle's pending value. A move from
                    // (0,0) to (100,20) gives dx 100 > dy 20, so pending = 0. When dx equals dy,
                    // pending keeps its previous value.
                    float dx = Math.abs(x - actor.getX());
                    float dy = Math.abs(y - actor.getY());

                    if (dx != dy) {
                        if (dx > dy) {
                            toggle.pending = 0;
                        } else if (dy > dx) {
                            toggle.pending = 1;
                        }
                    }
                    toggle.toggleAnimated(delay);
                    changed = true;
                } else
                    toggle.setStateImmediately(flipped);
            }
        }

        //Fade (visibility and touchability is propagated as well)
        {
            //Timeline
            final TimeLine visual = actor.getTimeLine();

            //Fade into/out of view
            final boolean show = visible;
            final float targetA = show ? 1f : 0f;
            // Channel 64 holds the fade action
            final TimelineEntry e = visual.findFirst(64);
            // The fade counts as finished only when both the visible flag and the alpha (within
            // 0.001) already match the target.
            final boolean done = (show == actor.isVisible()) && Math.abs(actor.getColor().a - targetA) < 0.001f;
            // There is no fade in flight and nothing to change, so only alpha and touchability are
            // pinned.
            if (e == null && done) {
                actor.getColor().a = targetA;
                actor.setTouchable(show ? Touchable.enabled : Touchable.disabled);
            } else if (delay != 0 || (duration != 0 && !done)) {
                // A running fade with more time left than the delay is redirected instead of
                // having a second fade stacked on the same channel.
                if (e != null && e.action instanceof PawnVisual$FadeAction fadeAction && e.getRemainingTime(visual) > delay) {
                    fadeAction.fadingIn = show;
                } else {
                    final PawnVisual$FadeAction fade = Actions.action(PawnVisual$FadeAction.class);
                    fade.fadingIn = show;
                    fade.setDuration(duration);
                    fade.setInterpolation(Interpolation.pow2Out);
                    visual.add(delay, 64, fade);
                    // An undelayed action is stepped with zero elapsed time so it starts within
                    // this call.
                    if (delay == 0) visual.act(0f);
                }
                changed = true;
            } else {
                // Zero delay and zero duration mean any pending fade is dropped and the end state
                // is applied directly.
                visual.cancel(64);
                actor.getColor().a = targetA;
                actor.setVisible(show);
                actor.setTouchable(show ? Touchable.enabled : Touchable.disabled);
            }
        }

        //Move x,y,z
        boolean moved = false;
        // The |= operator does not short-circuit, so both moves always run even when the first one
        // reports a change.
        moved |= actor.moveXYWithHover(delay, x, y, duration, bounce);
        moved |= actor.moveZ(delay, this.z, duration);
        changed |= moved;

        // Rotate
        {
            //Timeline
            final TimeLine visual = actor.getTimeLine();
            // Channel 16 holds the rotate action
            final TimelineEntry e = visual.findFirst(16);
            final boolean done = Math.abs(actor.getRotation() - rotation) < 0.001f;
            if (e == null && done) {
                actor.setRotation(rotation);
            } else if (delay != 0 || (duration != 0 && !done)) {
                // As with the fade, a rotation still running past the delay gets a new target
                // instead of a new action.
                if (e != null && e.action instanceof RotateToAction rotateToAction && e.getRemainingTime(visual) > delay) {
                    rotateToAction.setRotation(rotation);
                } else {
                    final RotateToAction rotate = Actions.rotateTo(rotation, duration, Interpolation.pow2Out);
                    // Shortest direction turns 350° to 10° by +20° rather than by -340°.
                    rotate.setUseShortestDirection(true);
                    visual.add(delay, 16, rotate);
                    if (delay == 0) visual.act(0f);
                }
                changed = true;
            } else {
                visual.cancel(16);
                actor.setRotation(rotation);
            }
        }

        //Scaling
        boolean scaled = actor.animateScale(delay, scaleX, scaleY, duration);
        changed |= scaled;

        // True when any property started, retargeted or toggled an animation. It is false when
        // everything was snapped or already in place.
        return changed;
    }

    /**
     * Builds the actor-to-stage transform. Translate, rotate and scale are applied about the
     * origin, then the parents' transforms are premultiplied recursively up to the root. For an
     * actor at (10,5) with origin (2,2), no rotation and scale 1, the result translates by (12,7)
     * - (2,2) = (10,5).
     */
    public final void computeWorldTransform(Actor actor, Affine2 point) {
        final float originX = actor.getOriginX();
        final float originY = actor.getOriginY();
        point.setToTrnRotScl(actor.getX() + originX, actor.getY() + originY, actor.getRotation(),
            actor.getScaleX(),
            actor.getScaleY());

        if (originX != 0 || originY != 0) {
            // Translate back to the origin.
            point.translate(-originX, -originY);
        }

        if (actor.getParent() != null) {
            Affine2 parentWorldTransform = affinePool.obtain();
            computeWorldTransform(actor.getParent(), parentWorldTransform);
            point.preMul(parentWorldTransform);
            affinePool.free(parentWorldTransform);
        }
    }

    /**
     * Changes the parent of this pawn to a new parent without changing the position on the screen.
     */
    public final void reparent(float originX, float originY, Group newParent) {
        final Group orig = parent;
        // When there was no previous parent, only the parent field changes and the coordinates are
        // kept as they are.
        if (orig != newParent) {
            if (orig != null) {
                Actor actor = scratchActor;
                // The scratch actor takes on this position, including being added to the old
                // parent, so that its world transform reflects the old parent chain. It is removed
                // again at the end.
                applyTo(actor, false);

                Affine2 m1 = affinePool.obtain(),
                    m2 = affinePool.obtain();

                // The given origin is the pivot for rotation and scale in both the world transform
                // and the position correction below.
                actor.setOrigin(originX, originY);
                computeWorldTransform(actor, m1);
                computeWorldTransform(newParent, m2);
                // As in moveActorTo, inverse(newParentWorld) * oldWorld gives the local transform
                // under the new parent, which is then split into position, rotation and scale.
                m2.inv();
                m2.mul(m1);
                tmpOrigin.set(originX, originY);
                m2.applyTo(tmpOrigin);
                tmpOrigin.sub(originX, originY);
                x = tmpOrigin.x;
                y = tmpOrigin.y;
                float rotation = ((m2.m10 > m2.m00) ? MathUtils.atan2(-m2.m01, m2.m11) : MathUtils.atan2(m2.m10, m2.m00)) * MathUtils.radiansToDegrees;
                this.rotation = rotation;
                float scaleX = (Math.abs(MathUtils.sinDeg(rotation)) > Math.abs(MathUtils.cosDeg(rotation))) ? (m2.m10 / MathUtils.sinDeg(rotation)) : m2.m00 / MathUtils.cosDeg(rotation);
                if (Math.abs(scaleX) > 0.000000001f) {
                    this.scaleX = scaleX;
                }
                float scaleY = (Math.abs(MathUtils.sinDeg(this.rotation)) > Math.abs(MathUtils.cosDeg(this.rotation))) ? (-m2.m01 / MathUtils.sinDeg(this.rotation)) : m2.m11 / MathUtils.cosDeg(this.rotation);
                if (Math.abs(scaleY) > 0.000000001f) {
                    this.scaleY = scaleY;
                }
                affinePool.free(m1);
                affinePool.free(m2);
                actor.remove();
            }
            this.parent = newParent;
        }
    }

    /**
     * Float.compare treats NaN as equal to NaN and -0.0 as different from 0.0. Parents are
     * compared with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PawnPosition that = (PawnPosition) o;

        if (Float.compare(that.x, x) != 0) return false;
        if (Float.compare(that.y, y) != 0) return false;
        if (Float.compare(that.z, z) != 0) return false;
        if (Float.compare(that.rotation, rotation) != 0) return false;
        if (Float.compare(that.scaleX, scaleX) != 0) return false;
        if (Float.compare(that.scaleY, scaleY) != 0) return false;
        if (visible != that.visible) return false;
        if (flipped != that.flipped) return false;
        return parent != null ? parent.equals(that.parent) : that.parent == null;
    }

    @Override
    public int hashCode() {
        // In Java, -0.0f != +0.0f is false, so both zeros hash to 0. Equal objects therefore still
        // share a hash.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
        result = 31 * result + (rotation != +0.0f ? Float.floatToIntBits(rotation) : 0);
        result = 31 * result + (scaleX != +0.0f ? Float.floatToIntBits(scaleX) : 0);
        result = 31 * result + (scaleY != +0.0f ? Float.floatToIntBits(scaleY) : 0);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (flipped ? 1 : 0);
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "PawnPosition [x=%f, y=%f, z=%f, rotation=%f, scaleX=%f, visible=%b, parent=%s]", x, y, z, rotation, scaleX, visible,
            (parent == null) ? "null" : ((parent.getName() == null) ? parent.getClass().getName() + "@" + Integer.toHexString(parent.hashCode()) : parent.getName()));
    }

    /**
     * Restores the same values the field initialisers set.
     */
    public final void reset() {
        z = y = x = 0;
        rotation = 0;
        scaleY = scaleX = 1;
        visible = true;
        flipped = true;
        parent = null;
    }

    /**
     * Copies the nine state fields. The scratch fields stay per-instance.
     */
    public final void copyFrom(PawnPosition from) {
        x = from.x;
        y = from.y;
        z = from.z;
        flipped = from.flipped;
        rotation = from.rotation;
        scaleX = from.scaleX;
        scaleY = from.scaleY;
        visible = from.visible;
        parent = from.parent;
    }

    /**
     * Reads the pawn's current state, with z taken from its value. flipped is left as it was.
     */
    public final void captureFrom(PawnActor pawn) {
        x = pawn.getX();
        y = pawn.getY();
        rotation = pawn.getRotation();
        scaleX = pawn.getScaleX();
        scaleY = pawn.getScaleY();
        visible = pawn.isVisible();
        parent = pawn.getParent();
        z = pawn.getValue();
    }
}
