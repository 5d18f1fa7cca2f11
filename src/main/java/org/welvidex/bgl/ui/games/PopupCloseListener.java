package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class PopupCloseListener extends ClickListener {
    public final BackgammonGameScreen owner;
    public final Actor table;

    public PopupCloseListener(final BackgammonGameScreen owner, final Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // Plays the click and cancels the stage's touch focus before hiding the dialog. hide is
        // skipped when the dialog already has no parent.
        final Actor target = event.getTarget();
        // close the dialog when it or a child of the table is clicked
        if (target == owner.confirmDialog || target.isDescendantOf(table)) {
            owner.soundManager.playClick();
            owner.getStage().cancelTouchFocusExcept(null, null);
            if (owner.confirmDialog.getParent() != null) {
                owner.confirmDialog.hide();
            }
        }
    }
}
