package org.welvidex.bgl.ui.widgets;

import app.game.CellUtil;
import app.game.ChainNode;

import java.util.Comparator;

public final class ItemRankComparator implements Comparator<ChainNode> {

    /**
     * Maps an end state to a rank: 0→3, 1→2, 3→1, 2→0. End states must be 0..3 or the lookup
     * throws.
     */
    public static final int[] RANKS = new int[4];

    static {
        RANKS[0] = 3;
        RANKS[1] = 2;
        RANKS[3] = 1;
        RANKS[2] = 0;
    }

    public final int sortField;
    public final boolean rankFirst;

    /**
     * Compare nodes to sort in rank order and then sort order for the same rank (or the reverse).
     *
     * @param sortField the field to sort by
     * @param rankFirst true for rank order before sort order.
     */
    public ItemRankComparator(int[] assignment, int sortField, boolean rankFirst) {
        super();
        this.sortField = sortField;
        this.rankFirst = rankFirst;
    }

    @Override
    public int compare(ChainNode o1, ChainNode o2) {
        int a[] = RANKS, sf = sortField;
        // Ranks and sort values both sort ascending; the second key only breaks ties in the first.
        if (rankFirst) {
            int r1 = a[CellUtil.getEndState(o1)];
            int r2 = a[CellUtil.getEndState(o2)];
            if (r1 < r2)
                return -1;
            if (r1 > r2)
                return 1;

            r1 = CellUtil.getSortValue(o1, sf);
            r2 = CellUtil.getSortValue(o2, sf);
            return r1 - r2;
        } else {
            int r1 = CellUtil.getSortValue(o1, sf);
            int r2 = CellUtil.getSortValue(o2, sf);
            if (r1 < r2)
                return -1;
            if (r1 > r2)
                return 1;
            r1 = a[CellUtil.getEndState(o1)];
            r2 = a[CellUtil.getEndState(o2)];
            return r1 - r2;
        }
    }

}
