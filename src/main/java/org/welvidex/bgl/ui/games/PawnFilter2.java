/*
 * Allows a domino pawn drop only when the dragged node has nothing chained after it and its
 * current slot holds a tile value according to PuzzleGame. The slot argument and both positions
 * are not consulted.
 */
package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import app.games.PuzzleGame;

/**
 * Filtre de drop des pions.
 */
public final class PawnFilter2 implements DropValidator {
    public final DominoGameScreen owner;

    public PawnFilter2(DominoGameScreen game) {
        this.owner = game;
    }

    @Override
    public boolean canDrop(int slot, Cell2 pawn, PawnPosition source, PawnPosition target) {
        ChainNode node = (ChainNode) pawn;
        return node.next == null && PuzzleGame.isTileValue(((PuzzleGame) owner.world).firstLayer.slotOf(node.index));
    }
}
