package app.games;

import app.game.BitLayout;
import app.game.FieldSlot;

public final class Explorer extends FieldSlot {

    public final int mode;
    public final MinesweeperGame2 logic;

    public Explorer(MinesweeperGame2 logic, BitLayout layout, int mode) {
        // tailles des champs : (6, 6) en mode 1, (5, 5, 5) sinon
        super(layout, mode == 1 ? new int[] {6, 6} : new int[] {5, 5, 5});
        this.mode = mode;
        this.logic = logic;
    }

    @Override
    public final int withValue(int index, int value) {
        switch (mode) {
        case 0:
            return super.withValue(index, value);
        default:
            return super.withValue(index, value);
        }
    }

    /**
     Révèle la case désignée par <code>index</code> (mode 0)
     ou bascule son drapeau (autres modes).
     */
    @Override
    public final void clearSlot(int index) {
        switch (mode) {
        case 0: {
            int x = extract(index, 0), y = extract(index, 1);
            revealFlood(x, y);

            // The cell is revealed before the mine check, so a mined cell ends the game already
            // revealed.
            if (logic.hasBomb(x, y)) {
                logic.commit(0);
            } else {
                // toutes les cases non piégées sont révélées
                //      => victoire des joueurs
                int winCondition = logic.width * logic.height - logic.spec.options.getInt(0, "n.mines");
                for (int i = 0, L = logic.width * logic.height; i < L; ++i) {
                    if ((logic.cells.values[i] & 0x20) != 0)
                        winCondition--;
                }

                if (winCondition == 0) {
                    logic.timer8.setValue(0, 0, true);
                    logic.commit(1);
                } else {
                    logic.setDirty(true);
                }
            }
            break;
        }
        default: {
            int x = extract(index, 0), y = extract(index, 1);
            int cell = logic.index(x, y);
            // XOR with 0x10 toggles the flag bit and leaves the other bits as they are.
            logic.cells.setIfChanged(cell, logic.cells.values[cell] ^ 0x10);
            logic.setDirty(true);
            break;
        }
        }
    }

    /**
     * Effectue un remplissage par inondation
     * sur la grille à partir de la case
     * aux coordonnées <code>x, y</code>.
     */
    public final void revealFlood(int x, int y) {
        int stack = logic.index(x, y), val = logic.cells.values[stack];
        // A cell already revealed stops here, which ends the recursion, since neighbours revisit
        // each other.
        if ((val & 0x20) != 0) return;

        // marque la case comme révélée
        logic.cells.setIfChanged(stack, val | 0x20);

        // propagation récursive aux huit voisines
        stack = logic.index(x, y);
        // Only cells whose low four bits are zero spread to their neighbours. Recursion depth
        // grows with the size of that region.
        if ((logic.cells.values[stack] & 0xF) == 0) {
            for (int i = 0, dx, dy; i < 8; ++i) {
                int[] coords = MinesweeperGame2.NEIGHBOUR_OFFSETS[i];
                // The offsets are stored as (dy, dx): coords[1] shifts x and coords[0] shifts y.
                if (logic.inBounds(dx=x + coords[1], dy=y + coords[0]))
                    revealFlood(dx, dy);
            }
        }
    }

}
