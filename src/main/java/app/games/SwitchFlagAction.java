/*
 * Clears a slot through GameAction, then marks the target group dirty. kind2 0 treats the target
 * as a DominoGame and any other value as a PuzzleGame, so the target must be of the matching class
 * or the cast throws.
 */
package app.games;

import app.game.PawnGroup;

public final class SwitchFlagAction extends GameAction {
    public final int kind2;
    public final PawnGroup target;
    public SwitchFlagAction(PawnGroup target, PawnGroup group, int slot) {
        super(group);
        kind2 = slot;
        this.target = target;
    }

    @Override
    public final void clearSlot(int slot) {
        int kind = kind2;
        PawnGroup other = target;
        switch (kind) {
            case 0:
                super.clearSlot(slot);
                ((DominoGame) other).setDirty(true);
                return;
            default:
                super.clearSlot(slot);
                ((PuzzleGame) other).setDirty(true);
                return;
        }
    }
}
