/*
 * A widget group that stacks a circle-arrow image, a small spinner image and an optional label. It
 * sizes itself to the arrow and pivots from its bottom edge; the label is assigned from outside
 * and is only placed and tinted in layout when it is set.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.games.TypedImage;

import app.game.PlayerProfile;
import app.font.PixelSnapLabel;

/**
 * Circle arrow decoration
 */
public abstract class CircleArrowGroup extends WidgetGroup {
    public final Skin skin;
    public final Image arrow;
    public final TypedImage spinner;
    public PlayerProfile player;
    public PixelSnapLabel label;

    public CircleArrowGroup(Skin skin) {
        this.skin = skin;
        arrow = new Image(skin.getDrawable("circle-arrow"));
        addActor(arrow);

        this.spinner = new TypedImage(this, null, Scaling.fit, 5);
        spinner.setSize(42, 42);
        // The spinner is 42 by 42, centred at (32, 68) in the group's coordinates.
        spinner.setPosition(32, 68, Align.center);
        addActor(spinner);

        setSize(arrow.getWidth(), arrow.getHeight());
        setOrigin(Align.bottom);
    }

    @Override
    public final void layout() {
        super.layout();
        if (label != null) {
            // Get the perceived luminance of the arrow
            float l = (arrow.getColor().r * 0.2990f + arrow.getColor().g * 0.5870f + arrow.getColor().b * 0.114f);

            // Packing first gives the label its preferred size, so Align.bottom can centre it
            // horizontally 21 units above the group's bottom.
            label.pack();
            label.setPosition(getWidth() / 2f, 21, Align.bottom);
            // Dark arrows get white text and light ones black: a pure red arrow scores 0.299,
            // below 0.5, so its label turns white.
            label.tint = (l < 0.5f) ? Color.WHITE : Color.BLACK;
        }
    }
}
