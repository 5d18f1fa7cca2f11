/*
 * Cycles the text through no dots, one, two and three dots, one step every half second while the
 * owning LoadingLabel is visible, and picks black or white text from the font's scale on each
 * frame.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.font.PixelSnapLabel;
import app.font.ScalableFont;

public final class AnimatedDotsLabel extends PixelSnapLabel {

    public final LoadingLabel owner;
    public float dotTimer = 0.f;
    public boolean updating;

    public AnimatedDotsLabel(LoadingLabel owner, Label.LabelStyle style) {
        super("...", style);
        this.owner = owner;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!owner.isVisible()) return;
        // The countdown resets to 0.5 s only after it goes negative, so with a delta of 0.016 a
        // step lands on about every 32nd frame; any text length other than 0 to 3 is left
        // unchanged.
        if ((dotTimer -= delta) < 0) {
            dotTimer = 0.5f;
            updating = true;
            switch (getText().length) {
                case 3:
                    setText("");
                    break;

                case 2:
                    setText("...");
                    break;

                case 1:
                    setText("..");
                    break;

                case 0:
                    setText(".");
                    break;
            }
            updating = false;
        }

        if (!(getStyle().font instanceof ScalableFont) || ((ScalableFont) getStyle().font).scale < 1f) {
            getStyle().fontColor = Color.BLACK;
        } else {
            getStyle().fontColor = Color.WHITE;
        }

        com.badlogic.gdx.Gdx.graphics.requestRendering();
    }

    /**
     * While the dots change, only this label is invalidated, so stepping the dots does not make
     * the owner and its parents lay out again.
     */
    @Override
    public void invalidateHierarchy() {
        if (!updating)
            super.invalidateHierarchy();
        else
            invalidate();
    }
}
