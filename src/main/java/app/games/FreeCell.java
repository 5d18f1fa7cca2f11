/*
 * FreeCell with four free cells (slots 0-3), four foundations (4-7) and eight tableau columns
 * (8-15). A seeded shuffle deals 52 cards as 7,7,7,7,6,6,6,6. applyMove adjusts a score that
 * starts at 500 according to the move type, then commits 1 when every non-foundation slot is
 * empty, commits 0 when no moves remain, and otherwise notifies listeners. update charges 2 points
 * per 10 seconds and onUndo charges 100, each capped at the current score so the score never goes
 * below zero. refresh lists moves for each slot. A run that needs cards parked elsewhere becomes a
 * composite move in moveCache, which mapIndex shows as its main move.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

public final class FreeCell extends PawnGroup {
    public final static int[] FREE_CELLS = new int[]{
            0,
            1,
            2,
            3
    };
    public final static int[] FOUNDATIONS = new int[]{
            4,
            5,
            6,
            7
    };
    public final static int[] TABLEAU = new int[]{
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15
    };
    /**
     * Reused by refresh to hold the moves that park the cards above the current one while a run is
     * being moved.
     */
    public final IntArray sequenceBuffer;
    public final SlotGroup score;
    /**
     * The time, in whole seconds, up to which the time penalty has already been charged.
     */
    public final ObservedIntArray timer6;
    /**
     * Holds composite run moves, each with its child moves; it is reset at the start of every
     * refresh.
     */
    public final CompositeAction moveCache;

    public FreeCell(GameSetup setup) {
        super(setup, 16, 52, new ObservedIntArray(1), new SlotGroup(new PersistentState(((FreecellGame) setup.mode).icon)));
        sequenceBuffer = new IntArray();
        score = getModule(SlotGroup.class);
        timer6 = getModule(ObservedIntArray.class);
        moveCache = new CompositeAction(slotBinder, 144);
        CellUtil.addDeck(0, firstLayer, 0, TABLEAU[0]);
        // The score starts at 500.
        score.setValue(0, 500, false);
        for (int i = 0; i < this.firstLayer.items.size; ++i) {
            this.firstLayer.setValue(this.firstLayer.getItem(i), 1);
            this.firstLayer.move(this.firstLayer.getItem(i), 0);
        }
        RandomXS128 random = new RandomXS128();
        // The deal option seeds the shuffle, so the same deal number always reproduces the same
        // layout.
        random.setSeed(setup.options.getInteger(53425, "deal"));
        this.firstLayer.shuffleSlot(FREE_CELLS[0], random);
        for (int pileIndex = 0; pileIndex < 8; ++pileIndex) {
            int cardCount = 7;
            if (pileIndex >= 4) {
                cardCount = 6;
            }
            while (cardCount-- > 0) {
                // Each pass takes the card at slots[0], so cards leave the shuffled pile in order.
                ChainNode card = this.firstLayer.slots[0];
                this.firstLayer.move(card, TABLEAU[pileIndex]);
            }
        }
    }

    public static boolean isFoundation(int index) {
        return FOUNDATIONS[0] <= index && index <= FOUNDATIONS[3];
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);
        // Only moves for which slotView.isActive is true change the score.
        boolean wasTableau = slotView.isActive(move);
        if (wasTableau) {
            int sourceSlot = firstLayer.slotOf(slotView.getPosition(move));
            int destSlot = slotView.getTarget(move);
            boolean fromFoundation = isFoundation(sourceSlot);
            boolean toFoundation = isFoundation(destSlot);
            // Tableau to tableau costs 1, moving onto a foundation earns 10, and moving off one
            // costs 15; foundation-to-foundation moves score nothing. A cost never exceeds the
            // current score, so with a score of 8 a -15 move leaves 0.
            if (!fromFoundation && !toFoundation) {
                score.addValue(0, Math.max(-1, -score.getValue(0)), false);
            } else if (!fromFoundation && toFoundation) {
                score.addValue(0, 10, false);
            } else if (fromFoundation && !toFoundation) {
                score.addValue(0, Math.max(-15, -score.getValue(0)), false);
            }
        }
        // Won once every slot apart from the foundations is empty.
        boolean won = true;
        for (int cellIdx = 0; cellIdx < 16; cellIdx++) {
            won &= isFoundation(cellIdx) || firstLayer.isSlotEmpty(cellIdx);
        }
        if (won) {
            score.addValue(0, 0, true);
            commit(1);
        } else {
            // Without a win, a position with no moves left is committed with 0.
            if (!hasChanges()) {
                commit(0);
            } else {
                notifyListeners();
            }
        }
    }

    @Override
    public final void onUndo() {
        super.onUndo();
        // Each undo costs 100, capped at the current score.
        score.addValue(0, Math.max(-100, -score.getValue(0)), false);
    }

    @Override
    public final void update(float dt) {
        super.update(dt);
        int currentTime = (int) timer;
        int penalty = 0;
        // Charges 2 points per full 10 seconds since the last charge. With a timer of 35 and a
        // stored 10, the stored value becomes 30 and the penalty is -4.
        while (currentTime - timer6.values[0] >= 10) {
            timer6.add(0, 10);
            penalty += -2;
        }
        if (penalty < 0) {
            score.addValue(0, Math.max(penalty, -score.getValue(0)), false);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new FreeCell(spec));
    }

    @Override
    public final int mapIndex(int i) {
        if (moveCache.isActive(i)) {
            IntArray moves = moveCache.childrenOf(i);
            // A composite holds k parking moves, the main move, then k moves back, so index
            // (2k+1-1)/2 = k is the main move. With k 2 there are 5 children and the pivot is 2.
            int pivot = (moves.size - 1) / 2;
            int origin = slotView.getPosition(moves.get(pivot));
            int dest = slotView.getTarget(moves.get(pivot));
            return slotView.computeBase(origin, dest, true);
        }
        return i;
    }

    @Override
    public final void refresh() {
        CompositeAction store = moveCache;
        store.reset();
        // Bit mask of the empty tableau columns.
        int emptyMask = 0;
        for (int listeners = TABLEAU[0]; listeners <= TABLEAU[7]; ++listeners) {
            if (this.firstLayer.isSlotEmpty(listeners)) {
                emptyMask |= 1 << listeners;
            }
        }
        // Every one of the 16 slots is tried as a source.
        int tabStart2 = 0;
        while (tabStart2 < 16) {
            // Marks the slots that cannot be used for parking: first the source itself, then each
            // column or free cell that takes a card of the run.
            int emptyCellBit = 1 << tabStart2;
            IntArray sequence = sequenceBuffer;
            sequence.clear();
            // The walk starts at the card with nothing on it and then moves to the cards
            // underneath via prev.
            ChainNode b = firstLayer.slots[tabStart2];
            while (true) {
                int cellIndex;
                int botHas;
                IntArray indices = null;
                int emptyIndex;

                if (b == null) break;
                int backColor = CellUtil.rank(b, 1);
                boolean backIsBack = CellUtil.isRed(b);
                // bottom is true only for the first card visited, the one with nothing on it.
                boolean bottom = b.next == null;
                this.flush();
                IntArray mtListEnd = this.changed;
                // Records where this card's moves begin in changed, so the preferred move can be
                // reinserted there.
                int oldChangedLen = mtListEnd.size;
                if (bottom) {
                    int foundation = FOUNDATIONS[CellUtil.suit(b) % 4];
                    // The card goes to its suit's foundation if it is rank 0 and the foundation is
                    // empty, or if the foundation's top card has the card's low 12 bits minus one.
                    if (backColor > 0 && !firstLayer.isSlotEmpty(foundation) && (firstLayer.slots[foundation].slot & 0xFFF) == (b.slot & 0xFFF) - 1 || backColor == 0 && firstLayer.isSlotEmpty(foundation)) {
                        addPawn(b, foundation);
                    }
                }
                // pref is the preferred move for this card and emptyColIndex its destination; -1
                // means none was found yet.
                int pref = -1;
                int i;
                int emptyColIndex = -1;

                for (i = TABLEAU[0]; i <= TABLEAU[7]; ++i) {
                    int bit = 1 << i;
                    if ((emptyCellBit & bit) != 0) {
                        // A column already holding a parked card is freed only if some empty
                        // column is still outside the used set and this column is itself empty.
                        if (((emptyCellBit ^ emptyMask) & emptyMask) == 0 || !firstLayer.isSlotEmpty(i))
                            continue;
                        // Move the part of the run parked in this column to another empty column.
                        emptyIndex = sequence.size;
                        for (cellIndex = 0; cellIndex < emptyIndex; ++cellIndex) {
                            botHas = sequence.get(cellIndex);
                            if (slotView.getTarget(botHas) == i) {
                                for (int otherEmptyIndex = TABLEAU[0]; otherEmptyIndex <= TABLEAU[7]; ++otherEmptyIndex) {
                                    int otherEmptyBit = 1 << otherEmptyIndex;
                                    if (firstLayer.isSlotEmpty(otherEmptyIndex) && (emptyCellBit & otherEmptyBit) == 0) {
                                        Pile pile = slotView;
                                        int mode = pile.mode;
                                        int[] layout = pile.masks;
                                        int targetShift;
                                        int flagsMask;
                                        switch (mode) {
                                            case 0:
                                                targetShift = layout[2];
                                                flagsMask = layout[3];
                                                break;
                                            default:
                                                targetShift = layout[2];
                                                flagsMask = layout[3];
                                        }
                                        // Retargets the parked move: the new column is shifted by
                                        // layout[2] after the bits under layout[3] are cleared
                                        // from the old move.
                                        sequence.set(cellIndex, otherEmptyIndex << targetShift | botHas & ~flagsMask);
                                        // The freed column leaves the used set and the new one
                                        // joins it.
                                        emptyCellBit &= ~bit;
                                        emptyCellBit |= otherEmptyBit;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    ChainNode top = firstLayer.slots[i];
                    // Card b can go onto an empty column, or onto a top card one rank higher with
                    // the other colour.
                    if (top == null || CellUtil.rank(top, 1) == backColor + 1 && CellUtil.isRed(top) != backIsBack) {
                        if (bottom) {
                            botHas = slotView.computeFor(b, i, false);
                        } else {
                            // A run becomes a composite: the parking moves, then b's own move,
                            // then each parked card moved onto column i in reverse order.
                            botHas = this.moveCache.newEmpty();
                            indices = this.moveCache.childrenOf(botHas);
                            indices.addAll(sequence);
                            indices.add(this.slotView.computeFor(b, i, false));
                            for (cellIndex = sequence.size - 1; cellIndex >= 0; --cellIndex) {
                                emptyIndex = sequence.get(cellIndex);
                                int slotIndex = this.slotView.getTarget(emptyIndex);
                                if ((emptyCellBit & 1 << slotIndex) == 0) {
                                    // Every parking target must be marked in emptyCellBit,
                                    // otherwise the run was assembled inconsistently and this
                                    // throws.
                                    throw new GdxRuntimeException("bug");
                                }
                                int sLen = this.firstLayer.slotSize(slotIndex);
                                // packIndex(slotIndex, sLen) addresses the position one past the
                                // cards now in that slot, where the parked card will lie.
                                indices.add(this.slotView.computeBase(this.firstLayer.packIndex(slotIndex, sLen), i, false));
                            }
                        }
                        this.addChanged(botHas);

                        // The first non-empty destination column sticks as the preference; while
                        // only empty columns match, each later one replaces the earlier one.
                        if (emptyColIndex == -1 || firstLayer.isSlotEmpty(emptyColIndex)) {
                            pref = botHas;
                            emptyColIndex = i;
                        }
                    }
                }
                // Free cells already used for parking in this walk are skipped.
                for (int emptyCell = FREE_CELLS[0]; emptyCell <= FREE_CELLS[3]; emptyCell++) {
                    if ((firstLayer.isSlotEmpty(emptyCell))
                            && ((emptyCellBit & 1 << (emptyCell)) == 0)) {
                        botHas = slotView.computeFor(b, emptyCell, false);
                        // An empty free cell replaces an empty-column preference only when the
                        // source is not itself a free cell.
                        if (emptyColIndex == -1 || firstLayer.isSlotEmpty(emptyColIndex)
                                && (!(FREE_CELLS[0] <= tabStart2) || !(tabStart2 <= FREE_CELLS[3]))) {
                            emptyColIndex = emptyCell;
                            pref = botHas;
                        }
                        // Moves to a free cell are listed only for the exposed card; for deeper
                        // cards the free cell can only serve as a parking spot.
                        if (bottom) {
                            addChanged(botHas);
                        }
                    }
                }
                // The preferred move goes first among this card's moves.
                if (emptyColIndex != -1) {
                    flush();
                    // removeValue followed by insert at oldChangedLen moves pref to the front of
                    // this card's moves, with flush called before each access to changed.
                    if (mtListEnd.removeValue(pref)) {
                        flush();
                        mtListEnd.insert(oldChangedLen, pref);
                    }
                }
                // Only tableau sources keep walking, and only while the current card has somewhere
                // to be parked.
                if (!(TABLEAU[0] <= tabStart2) || !(tabStart2 <= TABLEAU[7]) || emptyColIndex == -1)
                    break;
                // Parks the current card at the preferred destination and marks that slot used
                // before stepping to the card beneath.
                sequence.add(slotView.computeFor(b, emptyColIndex, false));
                emptyCellBit |= 1 << emptyColIndex;
                b = b.prev;
                // The walk stops at a card of the same colour as the one above it, or one that is not
                // exactly one rank higher.
                if (b == null || CellUtil.isRed(b) == backIsBack || CellUtil.rank(b, 1) != backColor + 1) {
                    b = null;
                }
            }
            ++tabStart2;
        }
    }
}
