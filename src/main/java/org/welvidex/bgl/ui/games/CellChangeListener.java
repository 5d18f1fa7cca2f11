/*
 * On each pawn event of a King's Corner widget, refreshes the moved pawn's selection target and,
 * when it left one of stacks 0 to 3, each pawn chained by next from that stack's last node.
 */
package org.welvidex.bgl.ui.games;

import app.game.PawnGroup;
import app.game.ChainNode;
import app.game.PawnListener;
import app.games.ReserveCardPlayer;

/**
 * Replaces a moved pawn and the pawns of the stack it came from.
 */
public final class CellChangeListener implements PawnListener {
    public final KingsCornerWidget owner;

    public CellChangeListener(KingsCornerWidget kingsCornerWidget) {
        this.owner = kingsCornerWidget;
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int sx, int sy, Object data) {
        final int sourceStackIndex = ((ReserveCardPlayer) owner.world).firstLayer.slotOf(sx);
        final PawnGroup game = (PawnGroup) owner.world;
        // True when the pawn now sits in a different stack from the one sx maps to.
        boolean sourceMoved = sourceStackIndex != ((ReserveCardPlayer) game).firstLayer.slotOf(pawn.index);
        owner.selection.updateTarget(pawn, true, sourceMoved);
        // Stacks 4 and up skip the walk, which ends at a null next.
        if (sourceStackIndex < 4) {
            ChainNode sibling = ((ReserveCardPlayer) game).firstLayer.getLast(sourceStackIndex);
            while (sibling != null) {
                owner.selection.updateTarget(sibling, true, false);
                sibling = sibling.next;
            }
        }
    }
}
