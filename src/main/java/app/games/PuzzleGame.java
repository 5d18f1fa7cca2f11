/*
 * Builds a full tile set up to a seat-dependent highest value, deals it, and lists the legal moves
 * of the active player. Slot 0 is the stock, slot p + 1 holds player p's hand, slot 9 takes the
 * highest double and slots from 10 hold the lines, one per player plus one more. The four counters
 * in scoreTable are shared by the methods: index 0 is the mask of lines open to everyone, 1 the
 * starting player, 2 the highest value and 3 a count that decides whether collectMoves runs its
 * first scan. refresh reads activeMask, which shuffleBoard sets, to choose whose moves to list.
 */
package app.games;

import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.TablePawn;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import util.Random2;

/**
 * Tile game: tiles are dealt to the players and laid on the lines in slots 10 and up
 * when one of their two values matches the open end of a line.
 */
public final class PuzzleGame extends PawnGroup {

    public final ObservedIntArray scoreTable = getModule(ObservedIntArray.class);
    public final SlotGroup dice = getModule(SlotGroup.class);
    /** Tile moves (= slotView), as the AIs read them. */
    public final Pile cardMoves = slotView;
    public final int noMove;
    public final int endGame;
    /** The board's names: the counters (= scoreTable), the open moves (= changed) and the end-of-deal move (= endGame). */
    public final ObservedIntArray observedProperties = scoreTable;
    public final IntArray pendingMoves = changed;
    /**
     * endMove is the same action code as endGame.
     */
    public final int endMove;

    /**
     * @param setup game setup
     */
    public PuzzleGame(GameSetup setup) {
        super(setup, 19, 91, new ObservedIntArray(4), new SlotGroup(setup.seats.size, Random2.create()));
        FieldSlot passDevice = new SwitchFlagAction(this, this, 1);
        FieldSlot endDevice = new GameAction(this);
        noMove = passDevice.newEmpty();
        endGame = endDevice.newEmpty();
        endMove = endGame;
        final int size = setup.seats.size;
        int max;
        // The highest value is 6 for up to two seats, 9 for three or four and 12 for five or more,
        // which gives 28, 55 or 91 tiles.
        if (size > 2) max = 9;
        else max = 6;
        if (size > 4) max = 12;
        PackedSlotMap m = firstLayer;
        for (int i = 0; i <= max; i++) {
            // Starting j at i adds each unordered pair of values once, doubles included.
            for (int j = i; j <= max; j++) {
                m.add(new TablePawn(CellUtil.cell(i, j)), 0);
            }
        }
        // MathUtils.random(size - 1) picks a starting seat from 0 to size - 1 inclusive.
        scoreTable.setIfChanged(1, MathUtils.random(size - 1));
        scoreTable.setIfChanged(2, max);
        shuffleBoard();
    }


    public static boolean isTileValue(int p) {
        return 10 <= p && p <= 19;
    }

    @Override
    public final ReadOnlyPawnView getView() {
        // The view pairs this game with a fresh game built from the same spec.
        return new ReadOnlyPawnView(this, new PuzzleGame(spec));
    }

    @Override
    public final Pile createView() {
        return new MoveHandler(this);
    }

    public final void collectMoves(int player, IntArray moves) {
        final int size = spec.seats.size;
        final ObservedIntArray map = scoreTable;
        final int[] state = map.values;
        int flag = state[0];
        int nodeCount = state[3];
        final PackedSlotMap m = firstLayer;
        // The first scan runs only while counter 3 is zero: it looks at each line from slot 10 to
        // 10 + size whose value is a double and whose open end still matches some tile in a hand
        // or in the stock.
        if (nodeCount == 0) {
            // Lines whose open end matches a tile still in play are served first
            boolean hasTile0 = false;
            for (int i = 0; i < size + 1; i++) {
                int color = i + 10;
                Cell2 line = m.slots[color];
                if (line == null) continue;
                int lineValue = line.value;
                if (!CellUtil.isDouble(lineValue)) continue;
                int count = line.count;
                final int tile1 = CellUtil.colorOf(lineValue, count);
                if (!hasMatchingTile(tile1)) continue;
                for (ChainNode e0 = m.slots[player + 1]; e0 != null; e0 = e0.prev) {
                    final int item = e0.value;
                    // The last argument is 1 when the tile's low four bits match the open end and
                    // 0 when its rank does, recording which side of the tile is laid.
                    if ((item & 0xf) == tile1) moves.add(slotView.withValues4(e0.index, color, 1, 1));
                    else if (CellUtil.rankOf(item) == tile1)
                        moves.add(slotView.withValues4(e0.index, color, 1, 0));
                }
                // Once any such line exists, the method returns after this loop and the general
                // scan below is not run.
                hasTile0 = true;
            }
            if (hasTile0) {
                return;
            }
        }
        for (ChainNode e0 = m.slots[player + 1]; e0 != null; e0 = e0.prev) {
            for (int i = 0; i < size + 1; i++) {
                if (i != player && (1 << i & flag) == 0) continue;
                int color = i + 10;
                Cell2 cell = m.slots[color];
                // An empty line takes the highest value from counter 2 as its open end, so with a
                // highest value of 6 only tiles showing a 6 can start it.
                int tile = cell == null ? state[2] : CellUtil.colorOf(cell.value, cell.count);
                final int item = e0.value;
                if ((item & 0xf) == tile) moves.add(slotView.withValues4(e0.index, color, 1, 1));
                else if (CellUtil.rankOf(item) == tile)
                    moves.add(slotView.withValues4(e0.index, color, 1, 0));
            }
        }
    }

    public final int findBestMove() {
        // Returns -1 when there is no active player or the stock is empty; otherwise the lowest
        // set bit of activeMask picks the player, and the move takes the stock's top tile into
        // that player's hand.
        if (activeMask == 0 || firstLayer.isSlotEmpty(0)) return -1;
        final int player = Integer.numberOfTrailingZeros(activeMask);
        return slotView.computeFor(firstLayer.slots[0], player + 1, false);
    }

    public final int[] computeScores() {
        final int size = spec.seats.size;
        final int[] scores = new int[size];
        for (int i = 0; i < size; i++) {
            TablePawn e0 = (TablePawn) firstLayer.slots[i + 1];
            int score = 0;
            while (e0 != null) {
                int val = e0.value;
                // Each tile counts both of its values, so a tile with low bits 5 and rank 3 adds
                // 8.
                score += (val & 0xf) + CellUtil.rankOf(val);
                e0 = (TablePawn) e0.prev;
            }
            scores[i] = score;
        }
        return scores;
    }

    public final boolean hasMatchingTile(int tile) {
        final int size = spec.seats.size;
        for (int i = 0; i <= size; i++) {
            // Hands are scanned first, slots 1 to size, and the last pass maps to the stock in
            // slot 0; the lines themselves are not searched.
            int p = i == size ? 0 : i + 1;
            for (ChainNode e0 = firstLayer.slots[p]; e0 != null; e0 = e0.prev) {
                final int item = e0.value;
                if ((item & 0xf) == tile || CellUtil.rankOf(item) == tile) return true;
            }
        }
        return false;
    }

    /**
     * Collects the moves of the active player.
     */
    @Override
    public final void refresh() {
        // The active player is the lowest set bit of activeMask.
        final int state = Integer.numberOfTrailingZeros(activeMask);
        flush();
        PackedSlotMap m = firstLayer;
        if (m.isSlotEmpty(state + 1)) {// The active player has no tiles left
            addChanged(this.endGame);
            return;
        }
        IntArray moves = this.changed;
        collectMoves(state, moves);
        if (moves.size == 0)// No tile can be laid
            if (!m.isSlotEmpty(0)) addChanged(findBestMove());
            else {
                // Stock empty: pass if another player can still lay a tile, else end the game
                for (int i = 0; moves.size == 0 && i < spec.seats.size; i++) {
                    if (i == state) continue;
                    collectMoves(i, moves);
                    // Other players' moves land in the same list, so it is cleared before the pass
                    // is added and noMove is the only move offered.
                    if (moves.size > 0) {
                        moves.clear();
                        addChanged(noMove);
                        return;
                    }
                }
                // Reached only when no other player can lay a tile either.
                addChanged(endGame);
            }
    }


    public final void shuffleBoard() {
        final int size = spec.seats.size;
        PackedSlotMap m = firstLayer;
        for (int i = 0, c = m.items.size; i < c; i++) m.move(m.getItem(i), 0); // Collect all tiles
        m.resetSlot(0);
        final ObservedIntArray scoreMap = scoreTable;
        // Counter 2 holds the highest value, so this takes the top double, for example 6|6 with
        // two seats.
        final int center = scoreMap.values[2];
        m.move(m.findItem(CellUtil.cell(center, center)), 9); // The highest double starts in slot 9
        ChainNode[] slots = m.slots;
        m.setValue(slots[9], 1);
        m.shuffleSlot(0);
        // Indexed by size - 2, so the table covers two to nine seats: two to five seats get 10
        // tiles each, six or seven get 9, eight or nine get 7.
        final int[] sizes = {10, 10, 10, 10, 9, 9, 7, 7};

        for (int i = 0; i < size; i++) { // Deal tiles to each player
            for (int added = sizes[size - 2]; added > 0; added--) {
                int best = -1;
                ChainNode bestPos = null;
                int scanned = 0;
                // Each tile dealt is the best of the top added stock tiles; the window shrinks by
                // one per tile, so with 10 tiles the first pick scans 10 tiles and the last scans
                // 1.
                for (ChainNode e0 = slots[0]; e0 != null && scanned < added; e0 = e0.prev, scanned++) {
                    final int item = e0.value;
                    // The factor 16 lets the low four bits dominate: 6|0 scores 96 and beats 5|6
                    // at 86.
                    final int sortValue = 16 * (item & 0xf) + CellUtil.rankOf(item);
                    if (sortValue > best) {
                        bestPos = e0;
                        best = sortValue;
                    }
                }
                m.move(bestPos, i + 1);
            }
        }
        // A new deal clears counter 3, opens only the extra line at index size, and makes the seat
        // stored in counter 1 the active player.
        scoreMap.setIfChanged(3, 0);
        scoreMap.setIfChanged(0, 1 << size);
        activeMask = 1 << scoreMap.values[1];
        setDirty(true);
    }


}
