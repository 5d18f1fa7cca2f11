package app.games;

import com.badlogic.gdx.utils.IntArray;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;

/**
 * Race board of 64 squares. currentIndex holds one bit per player; counters 0 and 1 hold the two
 * throw values, 0 while not thrown, counter 2 a bit set of skipped players, counter 3 two bits per
 * player of turns left to wait.
 */
public final class SixtyFourBoard extends PawnGroup  {
    public final ObservedIntArray counts;
    public final DiceRoll stateTable;
    public final TrailSegmenter merger;

    public SixtyFourBoard(GameSetup setup) {
        super(setup, 64, 6, new ObservedIntArray(4));
        counts = getModule(ObservedIntArray.class);
        stateTable = new DiceRoll(slotBinder, 2);
        merger = new TrailSegmenter(this, slotBinder);
        for (int i = 0; i < setup.seats.size; ++i)
            firstLayer.add(new ChainNode(i), 0);
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new SixtyFourBoard(setup));
    }

    @Override public final void applyMove(int slot) {
        super.applyMove(slot);
        if(stateTable.isActive(slot)) {
            counts.setIfChanged(stateTable.extract(slot, 0), stateTable.extract(slot, 1));
            setDirty(true);
        } else if(!firstLayer.isSlotEmpty(63)) commit(1 << firstLayer.slots[63].slot); // A piece on the last square wins.
        else if(counts.values[2] == (1 << (setup.seats.size)) - 1) commit(0);
        else { boolean pathFound = false;
            // If every player were in counter 2 this loop would never stop, which is why that case
            // ends the game first.
            while(!pathFound) { // Skips the players who still have turns to wait.
                advance();
                if((counts.values[2] & activeMask) == 0) {
                    // Player p waits in bits 2p and 2p+1 of counter 3; player 2 uses bits 4 and 5
                    // and loses 16 per skipped turn.
                    int waitShift = 2 * Integer.numberOfTrailingZeros(activeMask);
                    if ((counts.values[3] & (3 << waitShift)) != 0)
                        counts.setIfChanged(3, counts.values[3] - (1 << waitShift));
                    else pathFound = true;
                }
            } counts.setIfChanged(0, 0); counts.setIfChanged(1, 0); setDirty(true);
        }
    }

    @Override public final Pile createView() {
        return new MoveHandler(this, slotBinder, firstLayer, 3, 5);
    }

    @Override public final int mapIndex(int index) {
        // All steps of one move share one merged index; its first step stands for the whole move.
        return merger.hasMapping(index) ? merger.getMapping(index).first() : index;
    }

    public final int getCounter(int i) {
        return counts.values[i];
    }

    @Override public final void refresh() {
        merger.reset();
        int chalk = Integer.numberOfTrailingZeros(activeMask);
        // With neither value thrown yet, moves for both throws are offered.
        if(getCounter(0) == 0 && getCounter(1) == 0) { updateMoves(); stateTable.addMoves(0, changed);
            updateMoves(); stateTable.addMoves(1, changed);
        } else if (getCounter(0) == 0) { updateMoves(); stateTable.addMoves(0, changed);
        } else if (getCounter(1) == 0) { updateMoves(); stateTable.addMoves(1, changed);
        } else { ChainNode current = firstLayer.getItem(chalk); // Piece of the current player.
            int coalition = merger.newEmpty(); int param = firstLayer.slotOf(current.index);
            int selected = counts.values[0] + counts.values[1];
            IntArray dest = merger.getMapping(coalition);
            int previous, next; boolean specialMod = false; // specialMod: moving backwards after passing the last square.
            // Counter 0 being 3 or 6 sends the piece to 26, any other split of 9 to 53.
            if (selected == 9 && param == 0) { int exposure = getCounter(0); // A first throw of 9 moves straight to a fixed square.
                next = exposure != 6 && exposure != 3 ? 53 : 26;
                previous = param;
            } else {
                next = param + selected;
                if (next >= 64) { dest.add(slotView.withValues4(current.index, 63, 0, chalk)); // Adds the step onto the last square.
                    // From 60 with 7: 67 passes 63 by 4, so the piece ends on 59.
                    specialMod = true; next = 63 - (next - 63); // Bounces back from the last square.
                    previous = 63;
                } else previous = param;
            }
            int pos = current.index & firstLayer.elementMask;
            do { // Adds each step until a square without a further jump is reached.
                dest.add(slotView.computeValue(firstLayer.packIndex(previous, pos), next, chalk, false));
                pos = firstLayer.slotSize(next);
                if (next % 9 == 0 && next != 63) { // On a multiple of 9 the piece moves again by the same amount.
                    int target;
                    if (specialMod) { target = next - selected;
                        // continue jumps to the loop test, which passes because next now differs
                        // from previous.
                        if (target < 0) { previous = next; next = 0; specialMod = false; continue; }
                    } else { target = next + selected;
                        if (target >= 64) { dest.add(slotView.computeValue(firstLayer.packIndex(next, pos), 63, chalk, false)); // Adds the step onto the last square.
                            next = 63 - (target - 63); previous = 63; specialMod = true; continue; }
                    }
                    previous = next; next = target;
                } else if (next == 6) { previous = next; next = 12; } // Special squares.
                else if (next == 42) { previous = next; next = 30; }
                else { previous = next; if (next == 58) next = 1; }
            } while (next != previous);
            ChainNode newPos = firstLayer.slots[next];
            if(newPos != null) dest.add(slotView.withValues4(newPos.index, param, 0, newPos.slot)); // A piece already there goes to the starting square of the mover.
            addChanged(coalition);
        }
    }
}
