/*
 * Label that, on every frame, turns its actor scale into font scale and pins its lower-left corner
 * to a fixed point inside its parent.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class CenteredScaledLabel extends ShaderLabel {

    public CenteredScaledLabel(ShaderProgram sp, String text, Label.LabelStyle style) {
        super(sp, text, style);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        final Actor parent = getParent();
        if (parent != null) {
            // The 0.01 floor keeps the font scale positive even when the actor scale is zero or
            // negative.
            final float s = Math.max(0.01f, getScaleX());
            setFontScale(s, s);
            // With a 200x100 parent the label's corner sits at (90, 50).
            setPosition(parent.getWidth() * 0.45f, parent.getHeight() * 0.5f);
        }
    }
}
