/*
 * Rules for a two-sided capture game on a 5x5 board with two extra cells, 25 and 26, that are
 * never used as starting points. refresh lists the moves of the side to move: searchCaptures walks
 * jump chains recursively through path, storing single jumps directly and longer chains in
 * chainCache. Single steps to empty neighbours are added afterwards, unless compulsory capture
 * already found a jump. applyMove clears the hash, plays the move, advances, and either commits or
 * marks the state dirty. mapIndex shows a chain entry as one move.
 */
package app.games;

import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntArray;
import layout.Alignment;

public final class CaptureSolitaire extends PawnGroup {
    public static final int[] RESERVED_CELLS = new int[]{
            25,
            26
    };
    public final boolean compulsoryCapture;
    /**
     * The 51 keys are two per board cell plus one for the side to move, as read by
     * CaptureSearch.getHashKey.
     */
    public final long[] zobristKeys;
    /**
     * The chain currently being explored: searchCaptures pushes a jump before recursing and pops
     * it afterwards.
     */
    public final IntArray path = new IntArray();
    public final CompositeAction chainCache;
    /**
     * Length of the longest chain recorded in the current refresh; it only filters moves when
     * compulsoryCapture is set.
     */
    public int maxCapture;
    public long zobristKey = 0L;

    public CaptureSolitaire(GameSetup setup) {
        super(setup, 27, 12);
        chainCache = new CompositeAction(slotBinder, 256);
        compulsoryCapture = setup.options.getBoolean("compulsory.capture", false);
        // Fixed seed so the hash keys are the same on every run.
        zobristKeys = GameMath.randomLongs(new RandomXS128(986531566132513265L), 51);
        // Places items on cells 0..11 and adds side-1 nodes (slot 256+i) at cell 24-i, so the
        // second set fills cells 24 down to 13.
        for (int i = 0; i < 12; i++) {
            Alignment.setCell(i, firstLayer, i);
            firstLayer.add(new ChainNode(i + 256), 12 * 2 - i);
        }
    }

    public static boolean inBounds(int x, int y) {
        return x >= 0 && x < 5 && y >= 0 && y < 5;
    }

    public static boolean isReserved(int cell) {
        return cell == RESERVED_CELLS[0] || cell == RESERVED_CELLS[1];
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new CaptureSolitaire(spec));
    }

    @Override
    public final void applyMove(int move) {
        // Cleared before the move so getHashKey recomputes it for the new position.
        zobristKey = 0L;
        super.applyMove(move);
        advance();
        int next = activeMask - 1;
        // When slot activeMask-1 holds 12 items, or (below) the new side has no moves, the turn
        // advances once more and the resulting activeMask is committed.
        if (firstLayer.slotSize(next) == 12) {
            advance();
            commit(activeMask);
        } else {
            // flush brings changed up to date before its size is read.
            flush();
            if (changed.size == 0) {
                advance();
                commit(activeMask);
            } else {
                setDirty(true);
            }
        }
    }

    @Override
    public final void load(int[] record, boolean lazy, boolean publish, boolean event) {
        zobristKey = 0L;
        super.load(record, lazy, publish, event);
    }

    @Override
    public final Pile createView() {
        return new CaptureMoves(this);
    }

    @Override
    public final int mapIndex(int index) {
        if (chainCache.isActive(index)) {
            IntArray indices = chainCache.childrenOf(index);
            // A chain entry without a child list is returned unchanged.
            if (indices == null) return index;
            int first = indices.first();
            int last = indices.peek();
            int from = slotView.getPosition(first);
            int to = slotView.getTarget(last);
            // The chain becomes one move from its first jump's position to its last jump's target;
            // for example, jumps 2→12→22 show as 2→22.
            return slotView.withValue(from, to);
        } else {
            return index;
        }
    }

    public final void searchCaptures(int jumperCell, int blocked, ChainNode self) {
        // The mover's side is slot >> 8, and the side it may capture is that value XOR 1.
        int jumperSlot = self.slot >> 8;
        int targetSlot = jumperSlot ^ 1;
        int x = jumperCell % 5;
        int y = jumperCell / 5;
        // The direction table depends on the parity of x+y; cell 7 (x 2, y 1) is odd.
        int[][] dirs = ((x + y) & 1) == 0 ? CellUtil.EVEN_CELL_DIRECTIONS : CellUtil.ODD_CELL_DIRECTIONS;
        for (int[] d : dirs) {
            int mx = x + d[0], my = y + d[1];
            if (!inBounds(mx, my)) continue;
            int mid = my * 5 + mx;
            int midBit = 1 << mid;
            Cell2 midCell = firstLayer.slots[mid];
            // blocked holds every cell already jumped in this chain, so no piece is captured
            // twice.
            if ((blocked & midBit) != 0) continue;
            if (midCell == null) continue;
            if ((midCell.slot >> 8) != targetSlot) continue;
            int lx = mx + d[0], ly = my + d[1];
            if (!inBounds(lx, ly)) continue;
            int land = ly * 5 + lx;
            ChainNode landCell = firstLayer.slots[land];
            // The landing cell must be empty or hold the jumper itself, because the jumper never
            // leaves its start cell during the search.
            if (landCell != null && landCell != self) continue;

            int move = slotView.withValues3(firstLayer.packIndex(jumperCell, 0), land, mid + 1);
            path.add(move);
            // Longer continuations are recorded before this prefix. Without compulsory capture
            // every prefix is also kept; with it, maxCapture is already raised when the prefix is
            // tested.
            searchCaptures(land, blocked | midBit, self);
            int capQty = path.size;
            // With compulsory capture only the longest chains are kept.
            if (!compulsoryCapture || capQty >= maxCapture) {
                // A strictly longer chain discards every capture recorded so far, both in changed
                // and in chainCache.
                if (compulsoryCapture && capQty > maxCapture) {
                    flush();
                    changed.clear();
                    chainCache.reset();
                    maxCapture = capQty;
                }
                // A single jump stays a plain move, while a longer chain gets a chainCache entry
                // holding a copy of path.
                if (capQty == 1) {
                    addChanged(move);
                } else {
                    int entry = chainCache.newEmpty();
                    chainCache.childrenOf(entry).addAll(path);
                    addChanged(entry);
                }
            }
            path.pop();
        }
    }

    @Override
    public final void refresh() {
        chainCache.reset();
        // fwd is 0 or 1 and picks the side to move.
        int fwd = activeMask - 1;
        maxCapture = 0;
        // The pieces of the player to move sit at every second item index.
        int group = fwd;
        for (int pi = 0; pi < 12; pi++, group += 2) {
            ChainNode resident = (ChainNode) firstLayer.items.get(group);
            int cell = firstLayer.slotOf(resident.index);
            // Pieces sitting on a reserved cell generate no moves.
            if (!isReserved(cell)) {
                searchCaptures(cell, 0, resident);
            }
        }
        if (compulsoryCapture) {
            flush();
            // With compulsory capture, steps are generated only when no capture was found.
            if (changed.size != 0) return;
        }
        group = fwd;
        for (int pi = 0; pi < 12; pi++, group += 2) {
            ChainNode resident = (ChainNode) firstLayer.items.get(group);
            int cell = firstLayer.slotOf(resident.index);
            if (isReserved(cell)) continue;
            int x = cell % 5, y = cell / 5;
            int[][] dirs = ((x + y) & 1) == 0 ? CellUtil.EVEN_CELL_DIRECTIONS : CellUtil.ODD_CELL_DIRECTIONS;
            for (int[] d : dirs) {
                int nx = x + d[0], ny = y + d[1];
                int land = ny * 5 + nx;
                if (!inBounds(nx, ny)) continue;
                if (!firstLayer.isSlotEmpty(land)) continue;
                // A one-cell step onto an empty neighbouring cell.
                int move = slotView.withValues4(resident.index, land, 1, 0);
                addChanged(move);
            }
        }
    }
}
