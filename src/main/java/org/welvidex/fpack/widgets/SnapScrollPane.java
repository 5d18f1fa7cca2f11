/*
 * A horizontally scrolling pane over a CarouselTable. Once the user stops panning or a fling slows
 * down, it eases the scroll until the child nearest the viewport center sits centered. act chooses
 * that child and keeps it in snapTarget while easing. It calls the onSnap hook both when the
 * centered child is left and when a new one is reached.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.games.WidgetInputListener;

/**
 * A ScrollPane that automatically snaps/centers the horizontal scrolling
 * to the middle of the screen when the user stops panning or flinging.
 */
public class SnapScrollPane extends ScrollPane {

    public Actor snapTarget = null;
    public Actor lastSnapped = null;
    public int mode = 1;

    public SnapScrollPane() {
        super(null);
        setScrollingDisabled(false, true);
        // super(null) runs first, then the carousel table is set as the scrolled actor; only x
        // scrolling is enabled.
        setActor(new CarouselTable(this));
        invalidateHierarchy();
        addListener(new WidgetInputListener(this, 3));
    }

    public void onSnap() {
    }

    public void applyDistanceEffect(Actor actor, float distance) {
        float dist = Math.abs(distance);
        // Beyond one unit away the actor is hidden and its scale is left alone. Example: distance
        // 0.5 gives pow2 0.5, so alpha 0.5 and scale 0.95; distance 0 gives alpha 1 and scale 1.2.
        if (dist > 1.0f) {
            actor.getColor().a = 0.0f;
        } else {
            float factor = Interpolation.pow2.apply(dist);
            actor.getColor().a = 1.0f - factor;
            actor.setScale(1.2f - (factor * 0.5f));
        }
    }

    public final Actor findNeighbor(int mode, Actor actor) {
        Array<Actor> items = ((Table) getActor()).getChildren();
        int l = items.size;
        float dd = 10000f;
        Actor nearest = null;

        for (int i = 0; i < l; i++) {
            Actor it = items.get(i);
            float distVal;
            float d = it.getX() - actor.getX();
            // Modes 0 and 1 pick the nearest child to the right or left. Modes 2 and 3 subtract
            // the distance from 10000, so the farthest child to the right or left wins. Children
            // at the same x, or 10000 or more away, never qualify, and then the actor itself is
            // returned.
            switch (mode) {
                case 1:
                    distVal = -d;
                    break;
                case 2:
                    distVal = Math.max(d, 0);
                    distVal = 10000f - distVal;
                    break;
                case 3:
                    distVal = Math.max(-d, 0);
                    distVal = 10000f - distVal;
                    break;
                default:
                    distVal = d;
                    break;
            }

            if (distVal > 0 && distVal < dd) {
                dd = distVal;
                nearest = it;
            }
        }

        return nearest != null ? nearest : actor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        Array<Actor> items = ((Table) getActor()).getChildren();

        float scrollX = getVisualScrollX();
        if (isPanning() || isFlinging()) {
            // Any user drag or fling cancels a pending snap.
            snapTarget = null;
        }

        Actor snap;
        if (snapTarget != null) {
            snap = snapTarget;
            // With a locked target, delta*1000 makes min(delta*5, 1) below equal 1 for any frame
            // longer than 0.2 ms, so the rest of the gap closes in one step.
            delta *= 1000;
        } else {
            float middle = getWidth() * 0.5f + scrollX;
            float dd = Float.MAX_VALUE;
            snap = null;

            for (int i = 0, l = items.size; i < l; i++) {
                Actor it = items.get(i);
                float x = it.getX(Align.center);
                float d = Math.abs(middle - x);
                if (d < dd) {
                    snap = it;
                    dd = d;
                }
            }

            if (snap == null) {
                if (items.size == 0) {
                    return;
                }
                snap = findNeighbor((scrollX < 0) ? 3 : 2, items.first());
            }
        }

        float x = snap.getX(Align.center);
        float targetX = x - getWidth() * 0.5f;
        float d = targetX - scrollX;

        if (isPanning()) {
            snapTarget = null;
            if (snap != lastSnapped && lastSnapped != null) {
                lastSnapped = null;
                onSnap();
            }
        } else if (!isFlinging() || Math.abs(getVelocityX()) < 1.0f || snapTarget != null) {
            if (snap != lastSnapped && lastSnapped != null) {
                lastSnapped = null;
                onSnap();
            }

            snapTarget = snap;

            // There is no easing while the pane is scrolled past either end.
            if (scrollX < 0 || scrollX > this.getMaxX()) {
                return;
            }

            if (Math.abs(d) > 0.5f) {
                // Without a locked target each step covers delta*5 of the gap, about 8% per frame
                // at 60 fps.
                scrollX(scrollX + (d * Math.min(delta * 5, 1.0f)));
            } else {
                snapTarget = null;
                if (lastSnapped != snap) {
                    lastSnapped = snap;
                    onSnap();
                }
            }
        }
    }

    @Override
    public final void layout() {
        Table table = ((Table) getActor());
        // Layout runs repeatedly until the carousel table is at least as wide as it prefers.
        do {
            super.layout();
            table.invalidate();
            table.validate();
        } while (table.getWidth() < table.getPrefWidth());
    }

    public final CenterOffsetValue rightOffset() {
        return new CenterOffsetValue(this, 1);
    }

    public final CenterOffsetValue leftOffset() {
        return new CenterOffsetValue(this, 0);
    }
}
