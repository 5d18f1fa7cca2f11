/*
 * Each frame, finds the horizontal midpoint of the culling area, hands every child's normalized
 * distance from it to the owning SnapScrollPane, then reorders the children by one of two
 * comparators chosen by the pane's mode before drawing.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;

import com.badlogic.gdx.graphics.g2d.Batch;

public final class CarouselTable extends Table {

    /**
     * Midpoint of the culling area, refreshed only inside draw.
     */
    public float center;

    public final DistanceComparator primaryOrder;
    public final DistanceComparator secondaryOrder;
    public final SnapScrollPane pane;

    public CarouselTable(SnapScrollPane snapScrollPane) {
        this.pane = snapScrollPane;
        super();
        this.primaryOrder = new DistanceComparator(this, 0);
        this.secondaryOrder = new DistanceComparator(this, 1);
    }

    @Override
    public final void draw(Batch g, float f) {
        Rectangle cullingArea = getCullingArea();
        float ox = cullingArea.x;
        float w = cullingArea.width;
        // A zero or negative culling width skips both the distance pass and the drawing.
        if (!(w <= 0.0f)) {
            validate();
            this.center = ox + (0.5f * w);
            // Tell the pane how far each child is from the visible center, relative to half the width
            SnapshotArray<Actor> children = getChildren();
            for (int i = 0; i < children.size; i++) {
                Actor child = children.get(i);
                float width = child.getX();
                float widt = child.getWidth();
                SnapScrollPane snapScrollPane = this.pane;
                // The gap to the child's nearest edge is divided by half the width and signed.
                // With culling x 0 and width 200, the center is 100. A child at x 20 with width 40
                // yields 0.4, one at x 150 yields -0.5, and one overlapping the center yields 0.
                if (width + widt < this.center) {
                    snapScrollPane.applyDistanceEffect(child, ((this.center - width) - widt) / (0.5f * w));
                } else if (width > this.center) {
                    snapScrollPane.applyDistanceEffect(child, (this.center - width) / (0.5f * w));
                } else {
                    snapScrollPane.applyDistanceEffect(child, 0.0f);
                }
            }
            // Mode 1 sorts by the secondary comparator and mode 2 by the primary. Other modes keep
            // the current child order, which is also the draw order.
            int mode = this.pane.mode;
            if (mode != 1) {
                if (mode == 2) {
                    children.sort(this.primaryOrder);
                }
            } else {
                children.sort(this.secondaryOrder);
            }
            super.draw(g, f);
        }
    }

    @Override
    public final void sizeChanged() {
        super.sizeChanged();
        invalidateHierarchy();
    }

}
