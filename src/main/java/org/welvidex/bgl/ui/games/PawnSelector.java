/*
 * Animated toggle that picks its drawable from a list of atlas frames according to the toggle's
 * current location, and that creates a fixed-size TileActor. shadowDrawable is only stored here,
 * for other code to read.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;

/**
 * Toggle that draws one of several frames depending on its position; the shadow actor it creates
 * draws shadowDrawable.
 */
public final class PawnSelector extends AnimatedToggle {
    public final TextureRegionDrawable shadowDrawable;
    public final Array<AtlasRegion> items;

    public PawnSelector(ChainNode pawn, AtlasRegion frames, Array<AtlasRegion> items, TextureRegionDrawable shadowDrawable) {
        super(pawn, frames);
        this.items = items;
        this.shadowDrawable = shadowDrawable;
    }

    @Override
    public final AtlasRegion getDrawable(float location) {
        // Locations 0 to 2 cover the whole list. With 5 frames, location 1 gives (int)(0.5*1*4) =
        // 2 and location 2 gives the last index, 4. Values above 2 index past the end.
        return items.get((int) (0.5f * location * (items.size - 1)));
    }

    @Override
    public final Actor createActor() {
        TileActor a = new TileActor(this);
        a.setSize(64f, 352f);
        return a;
    }
}
