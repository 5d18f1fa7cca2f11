/*
 * Accepts a drop only on a node in firstLayer slot 1, whatever the move index or pawn positions
 * are.
 */
package org.welvidex.bgl.ui.games;

import app.games.DominoGame;
import app.game.Cell2;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

public final class CellSelectFilter implements DropValidator {
    public final DominoScreen owner;

    public CellSelectFilter(DominoScreen owner) {
        this.owner = owner;
    }

    @Override
    public final boolean canDrop(int index, Cell2 node,
            PawnPosition s, PawnPosition p) {
        return ((DominoGame) owner.world).firstLayer.slotOf(((ChainNode) node).index) == 1;
    }
}
