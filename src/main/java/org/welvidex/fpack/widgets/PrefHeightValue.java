/*
 * Layout Value that reports the preferred height of the owning LabelFrame's label, read again on
 * every get so a cell follows changes to the text.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

public final class PrefHeightValue extends Value {
    public final LabelFrame owner;

    public PrefHeightValue(LabelFrame owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final float get(Actor context) {
        return owner.label.getPrefHeight();
    }
}
