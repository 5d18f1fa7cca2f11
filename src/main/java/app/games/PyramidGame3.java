/*
 * Runs a race on a 100-square track with one token per seat, all starting on square 0. A move
 * either records a roll in the shared three-entry array, moves the active seat's token by the
 * rolled amount, or ends the game on square 99. refresh builds the next choices from that array:
 * with a roll pending it offers the single forward move, and otherwise it lists the roll moves.
 * layoutTable holds pairs for each board option, and landing on a pair's first square bundles a
 * second move to its paired square into one composite move.
 */
package app.games;

import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;

public final class PyramidGame3 extends PawnGroup {

    public final ObservedIntArray stock;
    public final DiceRoll wasteStack;
    public final CompositeAction foundationStack;

    public final int[][][] layoutTable = new int[][][] {
        {
            { 98, 6 }, { 91, 34 }, { 77, 38 }, { 72, 52 }, { 36, 16 }, { 30, 13 }, { 4, 24 }, { 9, 28 }, { 21, 40 }, { 27, 54 }, { 43, 94 }, { 69, 88 }, { 78, 80 }
        },
        {
            { 97, 79 }, { 94, 74 }, { 90, 70 }, { 83, 27 }, { 63, 41 }, { 58, 18 }, { 43, 25 }, { 30, 8 }, { 13, 3 }, { 1, 37 }, { 6, 14 }, { 10, 31 }, { 20, 59 }, { 23, 86 }, { 34, 46 }, { 50, 66 }, { 62, 80 }, { 72, 92 }
        },
        {
            { 98, 77 }, { 94, 74 }, { 92, 72 }, { 86, 23 }, { 61, 21 }, { 63, 59 }, { 53, 33 }, { 16, 6 }, { 3, 13 }, { 8, 30 }, { 19, 37 }, { 27, 83 }, { 39, 58 }, { 50, 66 }, { 62, 80 }, { 70, 90 }
        },
        {
            { 95, 79 }, { 93, 10 }, { 88, 69 }, { 81, 58 }, { 66, 36 }, { 43, 14 }, { 40, 20 }, { 22, 4 }, { 2, 24 }, { 8, 46 }, { 42, 75 }, { 45, 55 }, { 49, 85 }, { 59, 61 }, { 89, 91 }
        }
    };

    public PyramidGame3(GameSetup setup) {
        // The board has 100 slots, the item count is 6, and the one module is the three-entry
        // array fetched below.
        super(setup, 100, 6, new ObservedIntArray(3));
        stock = getModule(ObservedIntArray.class);
        slotView = new Pile(slotBinder, firstLayer, 3, 0);
        wasteStack = new DiceRoll(slotBinder, 1);
        foundationStack = new CompositeAction(slotBinder, 1);

        for (int i = 0; i < setup.seats.size; ++i) {
            firstLayer.add(new ChainNode(i), 0);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new PyramidGame3(spec));
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);

        if (wasteStack.isActive(move)) {
            // A roll writes extracted value 1 into the entry named by extracted value 0.
            stock.setIfChanged(wasteStack.extract(move, 0), wasteStack.extract(move, 1));
            setDirty(true);
        } else if (slotView.isActive(move) && slotView.getTarget(move) == 99) {
            commit(activeMask);
        } else if (slotView.isActive(move) || foundationStack.isActive(move)) {
            // A roll of 6 keeps the turn, since advance is not called; the pending roll is then
            // cleared.
            if (stock.values[0] != 6) advance();
            stock.setIfChanged(0, 0);
            setDirty(true);
        }
    }

    @Override
    public final int mapIndex(int index) {
        // A composite move maps to its first child, the plain forward move.
        return foundationStack.isActive(index) ? foundationStack.childrenOf(index).first() : index;
    }

    @Override
    public final void refresh() {
        foundationStack.reset();
        // The lowest set bit of activeMask is the active seat, which is also the index of its
        // token.
        int waste = Integer.numberOfTrailingZeros(activeMask);
        if (stock.values[0] != 0) {
            ChainNode waste2 = firstLayer.getItem(waste);
            int index = firstLayer.slotOf(waste2.index);
            index += stock.values[0];
            // Overshooting stops on the last square: 97 plus a roll of 5 gives 102, which becomes
            // 99.
            if (index >= 100) index = 99;
            int board = spec.options.getInteger(0, "board");
            int sourceIndex = -1;
            int connectedCard = slotView.computeFor(waste2, index, false);
            // The first pair whose first entry equals the landing square supplies the destination
            // square.
            for (int i = 0; i < layoutTable[board].length; ++i) {
                if (layoutTable[board][i][0] == index) {
                    sourceIndex = layoutTable[board][i][1];
                    break;
                }
            }
            if (sourceIndex != -1) {
                int emptyStack = foundationStack.newEmpty();
                foundationStack.childrenOf(emptyStack).add(connectedCard);
                // The second child moves the top token of the landing square on to the paired
                // square, so both steps are offered as one composite move.
                foundationStack.childrenOf(emptyStack).add(slotView.computeBase(firstLayer.packIndex(index, firstLayer.slotSize(index)), sourceIndex, false));
                addChanged(emptyStack);
            } else {
                addChanged(connectedCard);
            }
        } else {
            updateMoves();
            wasteStack.collectValues(0, changed);
        }
    }
}
