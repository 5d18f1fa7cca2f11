package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.font.PixelSnapLabel;

/**
 * A label whose font scale follows the actor scale, kept at 0.01 or more on each axis.
 */
public final class FontScaleLabel extends PixelSnapLabel {
    public FontScaleLabel(CharSequence text, Label.LabelStyle style) {
        super(text, style);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // Runs after actions each frame, so scale actions resize the text too; the 0.01 floor
        // keeps the font scale positive.
        setFontScale(Math.max(0.01f, getScaleX()), Math.max(0.01f, getScaleY()));
    }
}
