package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;

/**
 * A tap on a target actor of a shadow board plays move toIndex (IndexedClickListener modes 0 to 3).
 * Only while a local seat is to play; with checkMove also only when no animation runs and the move
 * is legal.
 */
public final class ShadowMoveClickListener extends ClickListener {

    public final ShadowBoardWidget board;
    public final int toIndex;
    public final boolean checkMove;

    public ShadowMoveClickListener(ShadowBoardWidget board, int toIndex, boolean checkMove) {
        this.board = board;
        this.toIndex = toIndex;
        this.checkMove = checkMove;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final ShadowBoardWidget board = this.board;
        if (board.hasFlag(board.world.activeMask)
                && (!checkMove || !board.animation.isAnimating() && board.world.hasChanged(toIndex))) {
            board.getStage().cancelTouchFocusExcept(null, null);
            board.updateShadowsFor(null);
            board.setZoomMode(toIndex, true, false);
        }
    }
}
