package org.welvidex.bgl.ui.widgets;

import org.welvidex.ebone.SpriteDef;

/**
 * Supplies normal, hover and selected sprites for a widget, plus one sprite size.
 */
public interface SpriteSource extends ItemProvider {

    SpriteDef getSprite(SpriteWidget widget);

    boolean isValidTarget(SpriteWidget widget, int data_idx);

    SpriteDef getHoverSprite(SpriteWidget spriteWidget);

    SpriteDef getSelectedSprite(SpriteWidget spriteWidget);

    float getSpriteWidth();

    float getSpriteHeight();

    /** The card size and the fan step under the names the card boards call them by. */
    default float getCardWidth() {
        return getWidth();
    }

    default float getCardHeight() {
        return getHeight();
    }

    default float getFanOffset() {
        return getSpriteWidth();
    }

    /** getItem under the name the card boards call it by: the skin's batch group of the given kind. */
    default PooledBatchGroup createGroup(int index) {
        return getItem(index);
    }
}
