package grid;

import app.games.AnchorLayout;

/**
 * A box of the squares (dots and boxes) board: its four sides are the board's edges (mode 0
 * AnchorLayouts, portraitAlign 1 once drawn).
 */
public class CellNode {
    public final int kind;
    public Object left, right, top, bottom;

    public CellNode(int kind) {
        this.kind = kind;
    }

    /** Number of this box's sides already drawn (4 = closed). */
    public int getEdgeCount() {
        int n = 0;
        for (Object side : new Object[]{left, right, top, bottom})
            if (side != null && ((AnchorLayout) side).portraitAlign != 0) n++;
        return n;
    }
}
