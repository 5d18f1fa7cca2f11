/*
 * A shader label that, after the normal update, sets its font size from its own scale and pins
 * itself to a fixed point inside its parent.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

public final class ScaledLabel extends ShaderLabel {

    public ScaledLabel(ShaderProgram shader, CharSequence text, Label.LabelStyle style) {
        super(shader, text, style);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        Actor parent = this.getParent();
        // Without a parent, neither the font scale nor the position is touched.
        if (parent != null) {
            // Font follows the actor's scale; position stays anchored to the parent's size.
            float scale = Math.max(0.01F, this.getScaleX());
            this.setFontScale(scale, scale);
            this.setPosition(parent.getWidth() * 0.45F, parent.getHeight() * 0.5F);
        }
    }
}
