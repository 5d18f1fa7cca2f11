/*
 * Turns GestureDetector callbacks into changes on the owning pane, casting the owner to
 * PinchZoomListener, so the owner must be that subclass. Coordinates are first converted into the
 * local space of the owner's stage actor. fling starts inertia, pinch sets a target zoom about the
 * finger midpoint, and pan moves the offset directly. These three also attach zoomAction if it is
 * detached and cancel other touch focus. tap and zoom consume the gesture; longPress does not.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public final class ViewPaneGestureListener extends GestureDetector.GestureAdapter {

    public final ViewPaneInputBase owner;
    /**
     * Reused scratch vectors, so pinch allocates nothing per call.
     */
    public final Vector2 localStart1 = new Vector2();
    public final Vector2 localStart2 = new Vector2();
    public final Vector2 localEnd1 = new Vector2();
    public final Vector2 localEnd2 = new Vector2();

    public ViewPaneGestureListener(ViewPaneInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final boolean fling(float amountX, float amountY, int direction) {
        Vector2 tmp = ViewPaneInputBase.tempPoint.set(amountX, amountY);
        owner.stage.stageToLocalCoordinates(tmp);
        // Converts the origin as well and subtracts it, so only scale and rotation act on the
        // velocity, not position. The static temps are shared by every instance.
        tmp.sub(owner.stage.stageToLocalCoordinates(ViewPaneInputBase.tempPoint2.set(0, 0)));

        var owner = this.owner;
        var event = owner.event;
        float x = tmp.x;
        float y = tmp.y;
        var pane = (PinchZoomListener) owner;
        float absX = Math.abs(x);
        // Only an axis faster than 150 local units per second starts inertia. Either axis resets
        // inertiaTime to the full inertiaDuration. The y velocity is stored negated, x as is.
        if (absX > 150f) {
            pane.inertiaTime = pane.inertiaDuration;
            pane.velocityX = x;
        }
        float absY = Math.abs(y);
        if (absY > 150f) {
            pane.inertiaTime = pane.inertiaDuration;
            pane.velocityY = -y;
        }

        // Attaching only when detached keeps zoomAction from being added twice.
        if (pane.zoomAction.getActor() == null) pane.pane.addAction(pane.zoomAction);
        var stage = event.getStage();
        if (stage != null) {
            var listener = pane;
            var propagate = event.getListenerActor();
            // Other listeners lose touch focus, so the gesture continues only on this pane.
            stage.cancelTouchFocusExcept(listener, propagate);
        }
        return true;
    }

    @Override
    public final boolean pinch(Vector2 start1, Vector2 start2, Vector2 end1, Vector2 end2) {
        owner.stage.stageToLocalCoordinates(localStart1.set(start1));
        owner.stage.stageToLocalCoordinates(localStart2.set(start2));
        owner.stage.stageToLocalCoordinates(localEnd1.set(end1));
        owner.stage.stageToLocalCoordinates(localEnd2.set(end2));

        var owner = this.owner;
        var event = owner.event;
        var pane = (PinchZoomListener) owner;

        // A new pinch gesture starts from the current zoom
        if (!pane.startTouch.equals(localStart1) || !pane.startPoint.equals(localStart2)) {
            pane.startTouch.set(localStart1);
            pane.startPoint.set(localStart2);
            pane.startZoom = pane.view.userScale;
        }

        // Midpoint of the current fingers, the pivot PinchZoomAction keeps fixed while zooming.
        pane.touchX = (localEnd1.x + localEnd2.x) / 2;
        pane.touchY = (localEnd1.y + localEnd2.y) / 2;
        float initialDistance = localStart1.dst(localStart2);
        float finalDistance = localEnd1.dst(localEnd2);
        // Example: startZoom 1.5 and finger distance growing from 100 to 150 gives 2.25.
        // PinchZoomAction clamps it later.
        pane.zoom = pane.startZoom * finalDistance / initialDistance;


        event.handle();
        if (pane.zoomAction.getActor() == null) pane.pane.addAction(pane.zoomAction);
        var listener = pane;
        var stage = event.getStage();
        if (stage != null) {
            stage.cancelTouchFocusExcept(listener, event.getListenerActor());
        }
        return true;
    }

    @Override
    public final boolean tap(float x, float y, int direction, int startX) {
        owner.stage.stageToLocalCoordinates(ViewPaneInputBase.tempPoint.set(x, y));
        return true;
    }

    @Override
    public final boolean zoom(float width, float height) {
        return true;
    }

    @Override
    public final boolean pan(float x1, float y1, float x2, float y2) {
        Vector2 tmp = ViewPaneInputBase.tempPoint;
        tmp.set(x2, y2);
        owner.stage.stageToLocalCoordinates(tmp);
        // Subtracting the converted origin turns the end point into a local-space delta.
        tmp.sub(owner.stage.stageToLocalCoordinates(ViewPaneInputBase.tempPoint2.set(0, 0)));

        var owner = this.owner;
        var event = owner.event;
        float x = tmp.x;
        float y = tmp.y;

        owner.stage.stageToLocalCoordinates(tmp.set(x1, y1));

        var pane = (PinchZoomListener) owner;
        var view = pane.view;
        float zoom = view.userScale;
        float offsetX = view.offsetX;
        float offsetY = view.offsetY;
        event.handle();
        // Pan moves the offset by that delta at the current zoom, without inertia.
        pane.view.setZoomAndOffset(zoom, offsetX + x, offsetY + y);
        if (pane.zoomAction.getActor() == null) pane.pane.addAction(pane.zoomAction);
        var listener = pane;
        var stage = event.getStage();
        if (stage != null) {
            stage.cancelTouchFocusExcept(listener, event.getListenerActor());
        }
        return true;
    }

    @Override
    public final boolean longPress(float x, float y) {
        owner.stage.stageToLocalCoordinates(ViewPaneInputBase.tempPoint.set(x, y));
        // Returns false so the long press is left for other handlers.
        return false;
    }

}
