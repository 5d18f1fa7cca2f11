/*
 * On click, plays a click sound and shows the board's messageOverlay inside the board, turned 90
 * degrees per rotation index; index 3 gives 270 degrees.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class RotateClickListener extends ClickListener {

    public final YahtzeeBoard owner;

    public RotateClickListener(YahtzeeBoard board) {
        owner = board;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        YahtzeeBoard board;
        (board = owner).soundManager.playClick();
        int rotation = board.getRotationIndex();
        ModalBackground modalBackground = board.messageOverlay;
        // With fill-parent off, the overlay is not sized to the board, so it keeps its own size
        // while rotated.
        modalBackground.setFillParent(false);
        modalBackground.setRotation(rotation * 90);
        modalBackground.showIn(board);
    }
}
