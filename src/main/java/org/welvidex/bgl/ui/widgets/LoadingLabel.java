/*
 * Table showing a text label followed by animated dots on a background, resizing itself to its
 * preferred size whenever it validates. Both labels share one copied style, so the dots label's
 * color changes recolor the text without touching the caller's style.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import app.font.PixelSnapLabel;

public final class LoadingLabel extends Table {

    public LoadingLabel(String s, Drawable drawable, Label.LabelStyle ls) {
        setBackground(drawable);
        ls = new Label.LabelStyle(ls);
        Label label = new PixelSnapLabel(s, ls);
        final Label dots = new AnimatedDotsLabel(this, ls);
        add(label).pad(1, 5, 2, 1);
        // The fixed width of 16 keeps the text from shifting as the dot count changes.
        add(dots).width(16).pad(1);
        pack();
    }

    @Override
    public void validate() {
        super.validate();
        float prefWidth = getPrefWidth();
        float prefHeight = getPrefHeight();
        if (prefWidth != getWidth() || prefHeight != getHeight()) {
            setSize(prefWidth, prefHeight);
            setOrigin(Align.center);
            invalidateHierarchy();
        }
    }

}
