/*
 * Animated toggle whose frame comes from a region list. The first half of progress steps forward
 * through the list in the first color, and the second half steps back in the second color.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;

public final class ClearPlayersMessage extends AnimatedToggle {

    public final Color[] colors;
    public final Array<AtlasRegion> items;

    public ClearPlayersMessage(ChainNode node, AtlasRegion drawable, Color[] colors, Array<AtlasRegion> items) {
        super(node, drawable);
        this.colors = colors;
        this.items = items;
    }

    @Override
    public final AtlasRegion getDrawable(float progress) {
        var items = this.items;
        var colors = this.colors;
        if (progress < .5f) {
            setBaseColor(colors[0]);
            // The index rounds down; with 5 items, progress 0.4 gives (int)(0.4*4)=1, and progress
            // 0.75 on the second branch gives (int)(0.25*4)=1.
            return items.get((int) (progress * (items.size - 1)));
        }
        setBaseColor(colors[1]);
        return items.get((int) ((1 - progress) * (items.size - 1)));
    }
}
