/*
 * Container that draws an optional background stretched over its bounds, then one-pixel border
 * lines on all four edges, and then its child on top. The constructor wraps the given table and
 * pads it by 4 units on every side.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class BorderedContainer extends Container {
    /**
     * Not set by the constructor, so nothing is painted behind the child until it is assigned.
     */
    public Drawable background;
    public final Drawable border;

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        float targetX = getX();
        float targetY = getY();
        float width = getWidth();
        float height = getHeight();
        Color color = getColor();
        // The batch is tinted with the actor color and faded by parentAlpha, so background and
        // border follow the parent's transparency.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        Drawable bg = this.background;
        if (bg != null) {
            bg.draw(batch, targetX, targetY, width, height);
        }
        Drawable border2 = this.border;
        if (border2 != null) {
            // One-pixel lines along the four edges.
            border2.draw(batch, targetX, targetY, 1.0f, height);
            // The right and top lines start at x + width and y + height, so they lie just outside
            // the bounds rather than on the last pixel row.
            this.border.draw(batch, targetX + width, targetY, 1.0f, height);
            this.border.draw(batch, targetX, targetY, width, 1.0f);
            this.border.draw(batch, targetX, targetY + height, width, 1.0f);
        }
        // Drawn last, so the child appears over the background and border.
        super.draw(batch, parentAlpha);
    }

    public BorderedContainer(Drawable border, Table target) {
        super(target);
        this.border = border;
        pad(4.0f);
    }
}
