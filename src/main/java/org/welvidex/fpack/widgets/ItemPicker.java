/*
 * Maps a position t in [0, 1] to one of the items. With 5 items, t=0.6 gives (int)(0.6*4) = 2, and
 * only t=1 reaches the last item.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Array;

import org.welvidex.bgl.ui.widgets.AnimatedToggle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

/** Picks one of the items from a position between 0 and 1 */
public final class ItemPicker extends AnimatedToggle {
    public final Array items;

    public ItemPicker(AtlasRegion initial, Array items) {
        super(null, initial);
        this.items = items;
    }

    @Override
    public final AtlasRegion getDrawable(float t) {
        int focusIndex = (int) (t * (items.size - 1));
        return (AtlasRegion) items.get(focusIndex);
    }
}
