package app.logic;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.math.RandomXS128;
import icons.GameIcon;

/**
 * Golf patience: seven face-up columns of five cards, a stock of sixteen and a waste. The top card
 * of a column may go onto the waste when its rank is one above or below the waste's; the stock's
 * top card may always be turned onto the waste. The game is won once the seven columns are empty.
 * <p>
 * Option "variant": 0 strict (nothing goes on a king), 1 queen (a queen goes on a king, no
 * wrap-around), 2 corner (ace and king are also neighbours). Option "solvable" deals again until
 * the deal is found winnable.
 */
public final class GolfGame extends PawnGroup {
    public static final int STOCK = 0;
    public static final int WASTE = 1;
    public static final int[] COLUMNS = {2, 3, 4, 5, 6, 7, 8};
    /** Deals tried for a winnable one, and positions searched per deal. */
    public static final int DEAL_TRIES = 50;
    public static final int SEARCH_LIMIT = 200000;

    public final int variant;
    public final SlotGroup score;

    public GolfGame(GameSetup setup) {
        super(setup, 9, 52, new SlotGroup(1, iconOf(setup)));
        variant = setup.options.getInt(2, "variant");
        score = getModule(SlotGroup.class);
        CellUtil.addDeck(0, firstLayer, 0, STOCK);
        RandomXS128 random = new RandomXS128();
        int tries = setup.options.getBoolean("solvable", true) ? DEAL_TRIES : 1;
        do {
            deal(random);
        } while (--tries > 0 && !isWinnable());
    }

    private static GameIcon iconOf(GameSetup setup) {
        app.games.GolfGame def = (app.games.GolfGame) setup.mode;
        switch (setup.options.getInt(2, "variant")) {
            case 0:
                return def.icon;
            case 1:
                return def.queenIcon;
            default:
                return def.cornerIcon;
        }
    }

    /** Shuffles every card into the stock, then deals five to each column and one to the waste. */
    private void deal(RandomXS128 random) {
        for (int i = 0; i < firstLayer.items.size; i++) {
            firstLayer.move(firstLayer.getItem(i), STOCK);
            firstLayer.setValue(firstLayer.getItem(i), 0);
        }
        firstLayer.shuffleSlot(STOCK, random);
        for (int row = 0; row < 5; row++) {
            for (int column : COLUMNS) {
                ChainNode card = firstLayer.slots[STOCK];
                firstLayer.move(card, column);
                firstLayer.setValue(card, 1);
            }
        }
        ChainNode first = firstLayer.slots[STOCK];
        firstLayer.move(first, WASTE);
        firstLayer.setValue(first, 1);
        setDirty(false);
    }

    /** Whether a card of rank goes on a waste of rank waste (ranks 0 ace to 12 king). */
    public final boolean fits(int rank, int waste) {
        int d = Math.abs(rank - waste);
        switch (variant) {
            case 0:
                return d == 1 && waste != 12;
            case 1:
                return d == 1;
            default:
                return d == 1 || d == 12;
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new GolfGame(spec));
    }

    @Override
    public final void refresh() {
        ChainNode waste = firstLayer.slots[WASTE];
        for (int column : COLUMNS) {
            ChainNode top = firstLayer.slots[column];
            if (top != null && (waste == null || fits(CellUtil.rank(top, 1), CellUtil.rank(waste, 1))))
                addPawn(top, WASTE);
        }
        if (!firstLayer.isSlotEmpty(STOCK)) addPawn(firstLayer.slots[STOCK], WASTE);
    }

    @Override
    public final void applyMove(int move) {
        int source = firstLayer.slotOf(slotView.getPosition(move));
        super.applyMove(move);
        firstLayer.setValue(firstLayer.slots[WASTE], 1);
        // One point per column card played.
        if (source != STOCK) score.addValue(0, 1, false);
        boolean cleared = true;
        for (int column : COLUMNS) cleared &= firstLayer.isSlotEmpty(column);
        if (cleared) {
            // The cards left in the stock count as a bonus.
            score.addValue(0, firstLayer.slotSize(STOCK), true);
            commit(1);
        } else if (!hasChanges()) {
            score.addValue(0, 0, true);
            commit(0);
        } else {
            notifyListeners();
        }
    }

    /**
     * Depth-first search of the current deal, at most SEARCH_LIMIT positions; positions are keyed
     * by the column heights, the stock height and the waste rank.
     */
    public final boolean isWinnable() {
        int[][] columns = new int[COLUMNS.length][];
        for (int c = 0; c < COLUMNS.length; c++) {
            int n = firstLayer.slotSize(COLUMNS[c]);
            columns[c] = new int[n];
            for (int i = 0; i < n; i++) columns[c][i] = CellUtil.rank(firstLayer.getAt(COLUMNS[c], i), 1);
        }
        int stockSize = firstLayer.slotSize(STOCK);
        int[] stock = new int[stockSize];
        for (int i = 0; i < stockSize; i++) stock[i] = CellUtil.rank(firstLayer.getAt(STOCK, i), 1);
        int[] heights = new int[COLUMNS.length];
        for (int c = 0; c < heights.length; c++) heights[c] = columns[c].length;
        ChainNode waste = firstLayer.slots[WASTE];
        return search(columns, heights, stock, stockSize, waste == null ? -1 : CellUtil.rank(waste, 1),
                new java.util.HashSet<Long>());
    }

    private boolean search(int[][] columns, int[] heights, int[] stock, int stockSize, int waste,
            java.util.HashSet<Long> seen) {
        long key = waste + 1;
        for (int h : heights) key = key * 6 + h;
        key = key * 17 + stockSize;
        if (!seen.add(key) || seen.size() > SEARCH_LIMIT) return false;
        boolean empty = true;
        for (int c = 0; c < heights.length; c++) {
            if (heights[c] == 0) continue;
            empty = false;
            int rank = columns[c][heights[c] - 1];
            if (waste == -1 || fits(rank, waste)) {
                heights[c]--;
                boolean won = search(columns, heights, stock, stockSize, rank, seen);
                heights[c]++;
                if (won) return true;
            }
        }
        if (empty) return true;
        return stockSize > 0 && search(columns, heights, stock, stockSize - 1, stock[stockSize - 1], seen);
    }
}
