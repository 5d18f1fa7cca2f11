/*
 * Supplies a SpriteWidget with its normal, hover and selected sprites and their sizes, and
 * validates its drop targets.
 */
package org.welvidex.bgl.ui.widgets;

import org.welvidex.ebone.SpriteDef;

public interface SpriteSource extends ItemProvider {

    SpriteDef getSprite(SpriteWidget widget);

    boolean isValidTarget(SpriteWidget widget, int data_idx);

    SpriteDef getHoverSprite(SpriteWidget spriteWidget);

    SpriteDef getSelectedSprite(SpriteWidget spriteWidget);

    float getSpriteWidth();

    float getSpriteHeight();
}
