/*
 * Handles taps on a chained node of the game screen. When input is allowed and the node's player
 * is active, it cancels touch focus and clears old shadows, then shows shadows either for the
 * chain's last node or for the tapped node.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.game.ChainNode;
import app.games.MidgameSearch;

public final class CellClickListener extends ClickListener {

    public final BackgammonGameScreen screen;
    public final ChainNode node;

    public CellClickListener(BackgammonGameScreen screen, ChainNode node) {
        this.screen = screen;
        this.node = node;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var screen = this.screen;
        if (!screen.hasFlag(((MidgameSearch) screen.world).activeMask)) return;

        var node = this.node;
        // The player index sits in the bits above the low four of value; for example, value 0x23
        // gives player 2, which is tested against bit 2 of activeMask.
        int player = node.value >> 4;
        var game = ((MidgameSearch) screen.world);
        if ((1 << player & game.activeMask) == 0)
            return;

        // Follow the chain to its last node
        while (node.next != null)
            node = node.next;
        // Other touch focus is cancelled and old shadows are cleared before either shadow call
        // below runs.
        screen.getStage().cancelTouchFocusExcept(null, null);
        screen.clearShadowActors();

        // A last node with moves shows them. Otherwise the tapped node is pulsed.
        if (!game.hasPawn(node.index))
            screen.updateShadowsFor(this.node);
        else
            screen.addShadowsFor(node);

    }
}
