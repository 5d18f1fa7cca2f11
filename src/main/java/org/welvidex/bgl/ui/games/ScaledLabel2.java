/*
 * Label whose font scale is the constructor scale times the actor scale, and which is drawn
 * centered inside its bounds by moving it only for the duration of draw.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class ScaledLabel2 extends Label {

    public boolean centered;

    private final float baseScale;

    public ScaledLabel2(final YahtzeeBoard screen, String text, float scale) {
        super(text, screen.titleStyle);
        centered = false;
        setAlignment(Align.bottomLeft);
        baseScale = scale;
        setFontScale(scale);
        // Integer positions are turned off on the label cache, the font and the font cache, so
        // fractional scales do not snap glyphs to whole pixels.
        getBitmapFontCache().setUseIntegerPositions(false);
        final BitmapFont font = getBitmapFontCache().getFont();
        font.setUseIntegerPositions(false);
        font.getCache().setUseIntegerPositions(false);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // The font scale is the constructor scale times the actor scale, updated on every frame.
        setFontScale(baseScale * getScaleX(), baseScale * getScaleY());
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        final float prefWidth;
        float xPos;
        float yPos;
        xPos = getX();
        yPos = getY();
        prefWidth = getPrefWidth();
        final float prefHeight = getPrefHeight();
        // For a 100×40 label with a preferred size of 60×20, drawing happens at (x + 20, y + 10);
        // when centered is true, the horizontal shift is skipped.
        setPosition(
                xPos + (centered ? 0.0f : (getWidth() - prefWidth) / 2.0f),
                yPos + (getHeight() - prefHeight) / 2.0f
        );
        super.draw(batch, parentAlpha);
        // The original position is restored, so layout and hit testing see unchanged coordinates.
        setPosition(xPos, yPos);
    }

    /**
     * Invalidates only this label, without propagating to its parents.
     */
    @Override
    public final void invalidateHierarchy() {
        invalidate();
    }
}
