/*
 * A layout Value that always returns the wrapped label's preferred height and ignores the actor it
 * is asked about, so a cell can be sized to that label.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

import app.font.PixelSnapLabel;

public final class LabelHeightValue extends Value {

    public final Label label;

    public LabelHeightValue(PixelSnapLabel label) {
        this.label = label;
        super();
    }

    @Override
    public float get(Actor actor) {
        return this.label.getPrefHeight();
    }
}
