package app.games;

import app.game.Pile;

/**
 * Draughts moves: a step or one hop of a capture chain. After the piece moves, every piece on the
 * diagonal between origin and target is captured (to its colour's pile) and scores a point for
 * the mover. Cells pack the row in bits 4 to 7 and the column in bits 0 to 3.
 */
public final class DraughtsMoves extends Pile {
    public final DraughtsGame draughts;

    public DraughtsMoves(DraughtsGame draughts) {
        super(draughts.slotBinder, draughts.firstLayer, 0);
        this.draughts = draughts;
    }

    @Override
    public void clearSlot(int change) {
        super.clearSlot(change);
        var origin = getOwner(change);
        int r0 = (origin >> 4) & 0xF;
        var terminal = getTarget(change);
        int c1 = terminal & 0xF, r1 = (terminal >> 4) & 0xF;
        for (int c0 = origin & 0xF; c0 != c1 && r0 != r1; c0 += (c0 < c1) ? 1 : -1, r0 += (r0 < r1) ? 1 : -1) {
            int between = (r0 << 4) + c0;
            while (!board.isSlotEmpty(between)) {
                var captured = board.slots[between];
                board.move(captured, DraughtsGame.pieceCodes[captured.value / 40]);
                draughts.slotGroup.addValue(draughts.activeMask - 1, 1, false);
            }
        }
    }
}
