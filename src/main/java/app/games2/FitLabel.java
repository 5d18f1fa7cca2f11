/*
 * A shader-drawn label that scales its font to fill its bounds. setStyle records the unscaled
 * preferred size, and layout scales the font by the tighter of the width and height ratios.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

public final class FitLabel extends ShaderLabel {

    public FitLabel(ShaderProgram shader, String text, Skin skin) {
        super(shader, text, skin);
    }

    @Override
    public void layout() {
        super.layout();
        // Scale the font so the text at its preferred size fits the current bounds.
        float prefScale = max(0.001f, min(getWidth() / baseWidth, getHeight() / baseHeight));
        // The tolerance keeps the same scale from being set again on each layout.
        if (abs(prefScale - getFontScaleX()) > 0.00001) {
            setFontScale(prefScale);
        }
    }

    @Override
    public void setStyle(LabelStyle style) {
        super.setStyle(style);
        baseWidth = getPrefWidth();
        baseHeight = getPrefHeight();
    }
    public float baseWidth;
    public float baseHeight;

}
