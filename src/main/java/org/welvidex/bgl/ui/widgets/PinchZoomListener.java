/*
 * A scene2d listener that turns mouse-wheel scrolls into a zoom factor and forwards touch down, up
 * and drag events to the handler inherited from ViewPaneInputBase. attach registers it on the
 * pane's parent and puts zoomAction on the pane. A scroll only updates zoom and the local touch
 * point, then puts zoomAction back on the pane if it has been removed. reset and setZoomRange read
 * pane and view, so attach must come first. detach undoes attach and returns the view to zoom 1
 * with no offset.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import text.Strings;

public final class PinchZoomListener extends ViewPaneInputBase {

    public float zoom = 1f;
    public float minZoom = 1f, maxZoom = 4f;
    public ViewFitter view;
    public Actor pane;
    public final float zoomStep = 1.1f; // 10% zoom per detent
    public float touchX, touchY;
    public final Vector2 touchPoint = new Vector2();

    public final Vector2 startTouch = new Vector2();
    public final Vector2 startPoint = new Vector2();
    public final float inertiaDuration = 1f;
    public final float pinchThreshold = 30f;

    public final float maxPinchDistance = 200f;

    public float velocityY;
    public float startZoom, velocityX;
    public float inertiaTime;

    public PinchZoomListener() {
    }

    public final void attach(Group pane, ViewFitter view) {
        // Attaching again first detaches, so the listener is never registered on two parents at
        // once.
        if (this.pane != null) {
            detach();
        }
        this.pane = pane;
        this.view = view;
        // The listener goes on the pane's parent, so the pane must already be inside a group.
        pane.getParent().addListener(this);
        pane.addAction(zoomAction);
    }

    public final void reset() {
        zoom = 1f;
        touchX = touchY = 0f;
        if (zoomAction.getActor() == null) {
            pane.addAction(zoomAction);
        }
    }

    public final void setZoomRange(float minZoom, float maxZoom) {
        // Bounds given in the wrong order are swapped, so setZoomRange(4, 1) gives min 1 and max
        // 4.
        if (minZoom > maxZoom) {
            this.minZoom = maxZoom;
            this.maxZoom = minZoom;
        } else {
            this.minZoom = minZoom;
            this.maxZoom = maxZoom;
        }
        float cl = MathUtils.clamp(this.zoom, this.minZoom, this.maxZoom);
        if (cl != zoom) {
            // The offset is captured as a fraction of the fitted size and reapplied after the
            // zoom change. A fitted size of zero uses 0.5 instead, which avoids dividing by zero.
            float pixelX = (view.getFittedWidth() == 0) ? 0.5f : (view.offsetX / view.getFittedWidth());
            float pixelY = (view.getFittedHeight() == 0) ? 0.5f : (view.offsetY / view.getFittedHeight());
            // The first call applies the clamped zoom with the old offsets so the fitted size is
            // updated. The second then rescales the offsets. For example, offsetX 50 with fitted
            // width 200 gives 0.25, and a new fitted width of 100 gives an offset of 25.
            view.setZoomAndOffset(cl, view.offsetX, view.offsetY);
            view.setZoomAndOffset(cl, view.getFittedWidth() * pixelX, view.getFittedHeight() * pixelY);
        }
        if (zoomAction.getActor() == null) {
            pane.addAction(zoomAction);
        }
    }

    public final void detach() {
        if (pane == null) {
            return;
        }
        pane.getParent().removeListener(this);
        pane.removeAction(zoomAction);
        pane = null;
        // The view is reset while the reference is still held, and only then cleared.
        view.setZoomAndOffset(1f, 0f, 0f);
        view = null;
    }

    public final Action zoomAction = new PinchZoomAction(this);

    @Override
    public final boolean handle(Event event) {
        // Only input events are handled; anything else is reported as unhandled.
        if (!(event instanceof InputEvent)) return false;

        InputEvent ev = (InputEvent) event;
        switch (ev.getType()) {
            case touchDown:
                // The break only leaves this switch, so touchDown still reaches the focus handling
                // below.
                inertiaTime = 0f;
                break;
            case scrolled:
                final Actor target = ev.getListenerActor();
                final float x = ev.getStageX();
                final float y = ev.getStageY();
                touchPoint.set(x, y);
                target.stageToLocalCoordinates(touchPoint);

                touchX = touchPoint.x;
                touchY = touchPoint.y;
                float zoomAmt = ev.getScrollAmountY();
                // Each scroll step multiplies zoom by 1.1 to the power of minus the amount. An
                // amount of 1 gives zoom / 1.1 ≈ 0.909, and -2 gives zoom * 1.21. No clamping
                // happens here.
                zoom *= Math.pow(zoomStep, -zoomAmt);
                if (zoomAction.getActor() == null) {
                    pane.addAction(zoomAction);
                }
                return true;
        }

        if (ev instanceof InputEvent) {
            switch (ev.getType()) {
                case touchDown:
                    // Touch focus keeps delivering drag and up events for this pointer to the
                    // listener even when they leave the target actor.
                    ev.getStage().addTouchFocus(this, ev.getListenerActor(), ev.getTarget(), ev.getPointer(), ev.getButton());
                    stage = ev.getListenerActor();

                    handler.onTouchDown(ev.getStageX(), ev.getStageY(), ev.getPointer());
                    stage.stageToLocalCoordinates(tempPoint.set(ev.getStageX(), ev.getStageY()));
                    return true;

                case touchUp:
                    // A cancelled focus is not passed to the handler.
                    if (ev.isTouchFocusCancel()) {
                        return false;
                    }
                    this.event = ev;
                    stage = ev.getListenerActor();
                    handler.onTouchUp(ev.getStageX(), ev.getStageY(), ev.getPointer(), ev.getButton());
                    stage.stageToLocalCoordinates(tempPoint.set(ev.getStageX(), ev.getStageY()));
                    return true;

                case touchDragged:
                    this.event = ev;
                    stage = ev.getListenerActor();
                    handler.onTouchDrag(ev.getStageX(), ev.getStageY(), ev.getPointer());
                    return true;
            }
        }
        return false;
    }
}
