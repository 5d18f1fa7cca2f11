/*
 * Draws a label in the "russo-14-framed" style through a given shader and scales its font so the
 * text fits the size it is laid out at.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class FramedLabel extends Label {

    public float baseWidth;
    public float baseHeight;
    public final ShaderProgram shader;

    public FramedLabel(String text, Skin skin, ShaderProgram shader) {
        super(text, skin, "russo-14-framed");
        this.shader = shader;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        validate();
        // Puts the batch's previous shader back afterwards so later draws are not rendered with
        // this one.
        ShaderProgram oldShader = batch.getShader();
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(oldShader);
    }

    @Override
    public final void layout() {
        super.layout();
        // Example: a base size of 100x20 laid out at 50x30 gives min(0.5, 1.5) = 0.5. The floor of
        // 0.001 keeps the scale positive, and the tolerance skips resetting an unchanged scale,
        // which would invalidate layout again.
        float scale = Math.max(0.001f, Math.min(getWidth() / baseWidth, getHeight() / baseHeight));
        if (Math.abs(scale - getFontScaleX()) > 0.00001) {
            setFontScale(scale);
        }
    }

    @Override
    public final void setStyle(LabelStyle currentStyle) {
        super.setStyle(currentStyle);
        // The Label constructor calls setStyle, so the base size is already captured when the
        // label is built.
        baseWidth = getPrefWidth();
        baseHeight = getPrefHeight();
    }
}
