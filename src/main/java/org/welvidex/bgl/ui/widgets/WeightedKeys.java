/*
 * Remembers the latest factor touched for each Cell2, and pick returns it for that cell. Unknown
 * cells get totalWeight, which grows by 0.05 for each distinct cell added since the last reset.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import app.game.Cell2;

public final class WeightedKeys implements InputHandler {
    public final Array<Cell2> keys = new Array<>();
    public final FloatArray values = new FloatArray();
    public float totalWeight;
    public final float increment = 0.05f;

    @Override
    public void onTouch(final Cell2 target, final float factor, final float rotation) {
        // Matches by identity, and keys and values stay index-aligned. After two distinct cells
        // are touched, an unknown one picks 0.1.
        final int index = keys.indexOf(target, true);
        if (index == -1) {
            keys.add(target);
            values.add(factor);
            totalWeight += increment;
        } else {
            values.set(index, factor);
        }
    }

    @Override
    public void reset() {
        keys.clear();
        values.clear();
        totalWeight = 0f;
    }

    @Override
    public float pick(final Cell2 tile, final PawnPosition feet) {
        final int index = keys.indexOf(tile, true);
        if (index == -1) {
            return totalWeight;
        }
        return values.get(index);
    }

}
