/*
 * Click handler for a board widget: when the widget holds the board's active-mask flag, it plays a
 * click, cancels all touch focus on the stage and calls rebuildShadows with 0.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.VariantBoard;

public final class CardClickListener extends ClickListener {
    public final ColorBoardWidget owner;

    public CardClickListener(ColorBoardWidget owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!owner.hasFlag(((VariantBoard) owner.world).activeMask))
            return;
        owner.soundManager.playClick();
        owner.getStage().cancelTouchFocusExcept(null, null);
        owner.rebuildShadows(0f);
    }
}
