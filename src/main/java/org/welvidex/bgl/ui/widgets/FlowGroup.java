/*
 * Lays children out left to right in wrapping rows, from the top down, inside a padding rectangle.
 * Its x and width fields act as the left and right insets, and y and height as the bottom and top
 * insets. computePrefHeight walks the children with the same wrap test that layout uses, summing
 * row heights and gaps. A dirty flag, set when the children or the size change, makes
 * getPrefHeight and layout recompute it lazily. When centered is set, layout shifts the whole
 * block down by half the spare height and each finished row right by half its leftover width.
 * isSkipped lets subclasses leave children out of both passes.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class FlowGroup extends WidgetGroup {

    public final Rectangle padding = new Rectangle();
    public int gap;
    public float prefHeight;
    public boolean dirty = true;
    public boolean centered;

    @Override public final void childrenChanged() {
        super.childrenChanged();
        dirty = true;
    }

    /**
     * Returns the widest child's minimum width, or its current width when it is not a Layout,
     * because a row can always hold a single child.
     */
    @Override public final float getMinWidth() {
        float minw = 0f;
        Array<Actor> children = getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            float childminw = child instanceof Layout ? ((Layout) child).getMinWidth() : child.getWidth();
            if (childminw > minw) {minw = childminw;}
        }
        return minw;
    }

    @Override public final float getPrefHeight() {
        if (dirty) {computePrefHeight();}
        return prefHeight;
    }

    /**
     * Wrap example: width 100, no padding, gap 10, child widths 40, 40, 20. The first child gives
     * x = 40 and the second gives x = 90. For the third, 90 + 10 + 20 = 120 is not below 100, so
     * it starts a new row. The test is strict, so an exact fit also wraps.
     */
    public final void computePrefHeight() {
        dirty = false;
        prefHeight = padding.y + padding.height;
        final Rectangle padding = this.padding;
        float x = padding.x;
        float width = getWidth();
        Array<Actor> children = getChildren();
        float rowh = 0f;
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            if (isSkipped(child)) {
                continue;
            }
            float w = child.getWidth();
            float h = child.getHeight();
            // x still at the left inset means the row is empty, so the child goes in with no gap,
            // even when it is wider than the space.
            if (x == padding.x) {
                x += w;
                rowh = h;
            } else if (x > padding.x && x + gap + w < width - padding.x - padding.width) {
                x += w + gap;
                rowh = Math.max(rowh, h);
            } else {
                // Closes the current row by adding its height plus one gap.
                prefHeight += rowh + gap;
                rowh = h;
                x = padding.x + w;
            }
        }
        // The last row is added without a trailing gap; with no placed children prefHeight stays
        // at the two vertical insets.
        if (x != padding.x) {prefHeight += rowh;}
    }

    /**
     * Returns false for every child here; subclasses override it to drop children from measuring
     * and placement.
     */
    public boolean isSkipped(Actor child) {
        return false;
    }

    @Override public void layout() {
        if (dirty) {computePrefHeight();}
        final Rectangle padding = this.padding;
        float x = padding.x;
        // y tracks the top edge of the current row, and each child is placed at y - h so that its
        // top aligns with it.
        float y = getHeight() - padding.height;
        float width = getWidth();
        // Centering moves the block down by half the difference between the actual height and the
        // preferred height.
        if (centered) {y -= (getHeight() - prefHeight) * .5f;}
        Array<Actor> children = getChildren();
        float rowh = 0f;
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            if (isSkipped(child)) {
                continue;
            }
            float w = child.getWidth();
            float h = child.getHeight();
            if (x == padding.x) {
                child.setPosition(x, y - h);
            } else if (x > padding.x && x + gap + w < width - padding.x - padding.width) {
                child.setPosition(x + gap, y - h);
                x += w + gap;
                rowh = Math.max(rowh, h);
                continue;
            } else {
                // extra is half of the space between this row's end x and width - padding.x; a row
                // ending at 80 in width 100 with no padding moves right by 10.
                if (centered) {
                    float extra = (width - padding.x - x) * .5f;
                    for (int j = i-1; j >= 0; j--) {
                        Actor prev = children.get(j);
                        if (isSkipped(prev)) {
                            continue;
                        }
                        // Walking backwards, children belong to the row just closed while their
                        // top still equals y; the first mismatch ends the shift. The comparison
                        // uses exact float equality.
                        if (prev.getY() != y-prev.getHeight()) {break;}
                        prev.setX(prev.getX()+extra);
                    }
                }
                // Drops to the next row by the closed row's height plus the gap, and places the
                // child at the left inset.
                y -= rowh + gap;
                child.setPosition(padding.x, y - h);
                x = padding.x;
            }
            x += w;
            rowh = h;
        }
        // Centers the last row after the loop, returning at the first child that sits on an
        // earlier row.
        if (x != padding.x && centered) {
            float extra = (width - padding.x - x) * .5f;
            for (int j = children.size-1; j >= 0; j--) {
                Actor child = children.get(j);
                if (isSkipped(child)) {
                    continue;
                }
                if (child.getY() != y-child.getHeight()) {return;}
                child.setX(child.getX()+extra);
            }
        }
    }

    public final void centerVertically() {
        centered = true;
        invalidate();
    }

    public final void setGap(int gap) {
        this.gap = gap;
        invalidate();
    }

    @Override public final void sizeChanged() {
        super.sizeChanged();
        // Invalidates the parents as well, because a new width can change the number of rows and
        // therefore the preferred height.
        invalidateHierarchy();
        dirty = true;
    }
}
