package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;

public final class DropTargetValidator implements org.welvidex.bgl.ui.widgets.DropValidator {
    public final KingsCornerWidget owner;

    @Override
    public boolean accepts(engine.PieceMove action, Array captured) {
        // Moves that are not player moves are always accepted.
        if (!engine.MoveRules.isPlayerMove(action)) return true;

        final org.welvidex.bgl.ui.widgets.GameView cw = this.owner;
        if (!cw.isLocalTurn(((rules.MaskGame) cw.model).turn))
            return false;
        final engine.GameModel gm = cw.model;
        int f = ((rules.MaskGame) gm).board.ownerAt(action.from);
        // Accepted only if the source owner is below 4 and bit (owner - playerOffsets[0]) is set
        // in turn; for example, with offset 1, owner 2 and turn 0b10, the move is accepted.
        return (f < 4 && (((1 << (f - (rules.MaskGame.playerOffsets)[0])) & ((rules.MaskGame) gm).turn) != 0));
    }

    public DropTargetValidator(KingsCornerWidget owner) {
        this.owner = owner;
    }

}
