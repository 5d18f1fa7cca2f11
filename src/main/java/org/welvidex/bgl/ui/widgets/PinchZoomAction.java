/*
 * Runs every frame to move a PinchZoomListener's view in three steps. First it applies fling
 * inertia. Then it springs an offset back if it lies outside the pan range on an axis with a
 * nonzero margin. Last it applies any change in the requested zoom, about the touch point. It
 * returns true, ending itself, only on a frame where no step moved the view; the gesture callbacks
 * attach it again whenever it is detached.
 */
package org.welvidex.bgl.ui.widgets;

import app.math.CapacityMath;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

class PinchZoomAction extends Action {

    public final PinchZoomListener owner;

    public PinchZoomAction(PinchZoomListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean act(float delta) {
        // Set by any step that moves the view, so returning its negation keeps the action attached
        // while something still moves.
        boolean interrupted = false;
        var owner = this.owner;
        // Fling inertia runs while inertiaTime counts down; fling sets it to inertiaDuration, so ratio
        // starts at 1 and falls to 0.
        if (owner.inertiaTime > 0) {
            var view = owner.view;

            float lastX = view.offsetX;
            float lastY = view.offsetY;
            float ratio = owner.inertiaTime / owner.inertiaDuration;
            float nextX = CapacityMath.applyInertiaX(owner.velocityX, ratio, delta, lastX);
            float nextY = CapacityMath.applyInertiaY(owner.velocityY, ratio, delta, lastY);
            view.setZoomAndOffset(view.userScale, nextX, nextY);
            interrupted = true;
            // If the view did not keep nextX as given, the x velocity is dropped so inertia stops
            // on that axis. The y axis is handled the same way.
            if (owner.view.offsetX != nextX) {
                owner.velocityX = 0.0f;
            }
            if (owner.view.offsetY != nextY) {
                owner.velocityY = 0.0f;
            }
            owner.inertiaTime -= delta;
            // Zeroing both here means a later fling that crosses the threshold on one axis only
            // leaves the other axis still.
            if (owner.inertiaTime <= 0) {
                owner.velocityX = 0.0f;
                owner.velocityY = 0.0f;
            }
        }
        var handler = owner.handler;
        // The spring back waits while handler.releasePending is set, and is skipped when both
        // margins are zero.
        if (!handler.releasePending && (owner.view.margin.x != 0.0f || owner.view.margin.y != 0.0f)) {
            var view = owner.view;
            float stretch = view.margin.x;
            float outerLimit = owner.maxPinchDistance;
            float innerLimit = owner.pinchThreshold;
            float excess = 0.0f;

            if (stretch != 0.0f) {
                float pv;
                if (stretch != 0.0f) {
                    var view1 = view;
                    float panSpace = view1.screenSize.x - view1.paddingBounds.width;
                    float zoomFactor = view.fitScale * view.userScale;
                    // paddingBounds.x cancels out, so ghost equals half of panSpace.
                    float ghost = view.paddingBounds.x + panSpace * 0.5f - view.paddingBounds.x;
                    float lo = ghost - (view.viewBounds.x + view.viewBounds.width - view.scaledBounds.x) * zoomFactor;
                    float hi = ghost - (view.viewBounds.x - view.scaledBounds.x) * zoomFactor;
                    float off = view.offsetX;
                    // pv is the signed distance outside [lo, hi]. With lo = -100 and hi = 50, an
                    // offset of 70 gives 20, -130 gives -30, and anything in between gives 0.
                    pv = off < lo ? off - lo : (off > hi ? off - hi : 0.0f);
                } else {
                    pv = 0.0f;
                }
                excess = pv;
                if (pv != 0.0f) {
                    var outerLimit2 = outerLimit;
                    var innerLimit2 = innerLimit;
                    float excess1 = excess;
                    float str = view.margin.x;
                    // Return speed starts at innerLimit, grows linearly with the overshoot and points
                    // back inside: inner 10, outer 30, excess -5, margin 20 gives 10 + 20*5/20 = 15,
                    // scaled by delta below.
                    float limit = -((outerLimit2 - innerLimit2) * excess1 / str + Math.signum(excess1) * innerLimit2);
                    view.setZoomAndOffset(view.userScale, limit * delta + view.offsetX, view.offsetY);
                    interrupted = true;
                }
            }
            // The y axis repeats the x steps with heights, margin.y and offsetY, and moves only
            // offsetY.
            var view2 = owner.view;
            stretch = view2.margin.y;

            excess = 0.0f;

            if (stretch != 0.0f) {
                float pv;
                if (stretch != 0.0f) {
                    var view1 = view2;
                    float panSpace = view1.screenSize.y - view1.paddingBounds.height;
                    float zoomFactor = view2.fitScale * view2.userScale;
                    float ghost = view2.paddingBounds.y + panSpace * 0.5f - view2.paddingBounds.y;
                    float lo = ghost - (view2.viewBounds.y + view2.viewBounds.height - view2.scaledBounds.y) * zoomFactor;
                    float hi = ghost - (view2.viewBounds.y - view2.scaledBounds.y) * zoomFactor;
                    float off = view2.offsetY;
                    pv = off < lo ? off - lo : (off > hi ? off - hi : 0.0f);
                } else {
                    pv = 0.0f;
                }
                excess = pv;
                if (pv != 0.0f) {
                    var outerLimit2 = outerLimit;
                    var innerLimit2 = innerLimit;
                    float excess1 = excess;
                    float str = view2.margin.y;
                    float limit = -((outerLimit2 - innerLimit2) * excess1 / str + Math.signum(excess1) * innerLimit2);
                    view2.setZoomAndOffset(view2.userScale, view2.offsetX, limit * delta + view2.offsetY);
                    interrupted = true;
                }
            }
        }
        float oldZoom = owner.view.userScale;
        // The clamp writes back into owner.zoom, so an out-of-range pinch target settles at the
        // nearest limit.
        owner.zoom = MathUtils.clamp(owner.zoom, owner.minZoom, owner.maxZoom);
        if (oldZoom != owner.zoom) {
            float x = owner.view.offsetX;
            float y = owner.view.offsetY;
            owner.touchPoint.set(owner.touchX, owner.touchY);
            // The pane takes the view's current scale and offset, so parentToLocalCoordinates maps
            // the touch point through the pre-zoom transform.
            owner.pane.setScale(oldZoom);
            owner.pane.setPosition(x, y);
            owner.pane.parentToLocalCoordinates(owner.touchPoint);
            // Shifting by the local point times the zoom change keeps that point under the finger.
            // With oldZoom 1, zoom 2, local x 50 and offset 10, the new offset is -40, and -40 +
            // 50·2 equals 10 + 50·1 = 60.
            owner.view.setZoomAndOffset(owner.zoom, x - owner.touchPoint.x * (owner.zoom - oldZoom), y - owner.touchPoint.y * (owner.zoom - oldZoom));
            interrupted = true;
        }
        return !interrupted;
    }
}
