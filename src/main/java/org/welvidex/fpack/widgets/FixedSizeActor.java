/*
 * Image whose preferred width and height are both fixedSize, whatever the drawable's own size.
 * After each layout its origin is moved to the centre, so rotation and scaling pivot on the
 * middle.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import image.ScalingImage;
import com.badlogic.gdx.utils.Align;

public final class FixedSizeActor extends ScalingImage {
    public final int fixedSize;

    public FixedSizeActor(Drawable drawable, Scaling scaling, int fixedSize) {
        // Assigned before the super constructor, which may already query the preferred size.
        this.fixedSize = fixedSize;
        super(drawable, scaling);
    }

    @Override
    public void layout() {
        super.layout();
        // Layout can change the size, so the centre origin has to be recomputed afterwards.
        setOrigin(Align.center);
    }

    @Override
    public float getPrefWidth() {
        return fixedSize;
    }

    @Override
    public float getPrefHeight() {
        return fixedSize;
    }
}
