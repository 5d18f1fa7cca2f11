package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;

public final class DropTargetValidator implements org.welvidex.bgl.ui.widgets.ActorFilter {
    public final KingsCornerWidget owner;

    @Override
    public boolean accepts(app.game.ChainNode node, Array captured) {
        // Face-up cards are always accepted.
        if (!app.game.CellUtil.isMovable(node)) return true;

        final KingsCornerWidget cw = this.owner;
        if (!cw.hasFlag(((app.games.ReserveCardPlayer) cw.world).activeMask))
            return false;
        final app.games.ReserveCardPlayer gm = (app.games.ReserveCardPlayer) cw.world;
        int f = gm.firstLayer.slotOf(node.index);
        // Accepted only if the source slot is below 4 and bit (slot - FIRST_GROUP[0]) is set
        // in activeMask; for example, with offset 1, slot 2 and mask 0b10, the card is accepted.
        return (f < 4 && (((1 << (f - (app.games.ReserveCardPlayer.FIRST_GROUP)[0])) & gm.activeMask) != 0));
    }

    public DropTargetValidator(KingsCornerWidget owner) {
        this.owner = owner;
    }

}
