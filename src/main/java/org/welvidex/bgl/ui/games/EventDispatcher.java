/*
 * A pawn listener whose integer kind fixes two things: the concrete class the target is cast to,
 * and the game model whose firstLayer maps indices to slots. Every numbered case follows the same
 * order. It finds the slots of fromIndex and node.index, re-targets the selection with a flag that
 * is true only when the slot changed, and, when the destination qualifies, runs bind, pick and
 * animateDiscard with one shared scratchPosition. A kind that does not match the target's class
 * fails with a ClassCastException on the first event.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnListener;
import app.games.KingPileLogic;
import app.games.OhHellGame;
import app.games.CrapetteGame2;
import app.games.KlondikeGame2;
import app.games.SpiderGame;
import app.games.SpiderGame2;
import app.games.FreeCell;
import org.welvidex.bgl.ui.widgets.WidgetTracker;

/**
 * Forwards a pawn move to the board selected by {@code kind}: the moved pawn is
 * re-targeted, and when it lands on a qualifying slot it is dropped there and
 * its discard animation is started.
 */
public final class EventDispatcher implements PawnListener {
    /**
     * Values 0 to 6 select a board path; any other value treats the target as a WidgetTracker.
     */
    public final int kind;

    /**
     * Held as Object and cast again on every event, so no type check happens at construction.
     */
    public final Object target;

    public EventDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPawnEvent(ChainNode node, int fromIndex, int extra, Object data) {
        switch (this.kind) {
            case 0: {
                BoardWidget board = (BoardWidget) this.target;
                int fromSlot = ((OhHellGame) board.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((OhHellGame) board.world).firstLayer.slotOf(node.index);
                // The third argument is true only when the pawn crossed into another slot.
                board.selection.updateTarget(node, true, fromSlot != toSlot);
                // All three tests must pass: the slot is below 5, the low seven bits of value are
                // zero (128 passes, 129 does not), and node.index shares no bit with elementMask.
                if (fromSlot != toSlot && toSlot < 5 && (node.value & 127) == 0
                        && (((OhHellGame) board.world).firstLayer.elementMask & node.index) == 0) {
                    // bind, pick and animateDiscard all receive the same scratchPosition, and the
                    // later two get it after bind has run on it, so keep this order.
                    board.boardView.bind(node, board.scratchPosition);
                    board.animateDiscard(board.selection.localCallback.pick(node, board.scratchPosition), board.scratchPosition);
                }
                break;
            }
            case 1: {
                FoundationBoard board = (FoundationBoard) this.target;
                int fromSlot = ((KingPileLogic) board.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((KingPileLogic) board.world).firstLayer.slotOf(node.index);
                board.selection.updateTarget(node, true, fromSlot != toSlot);
                // Moves inside one slot never discard, even when that slot is in the third group.
                if (fromSlot != toSlot && KingPileLogic.inThirdGroup(toSlot)) {
                    board.boardView.bind(node, board.scratchPosition);
                    board.animateDiscard(board.selection.localCallback.pick(node, board.scratchPosition), board.scratchPosition);
                }
                break;
            }
            case 2: {
                FoundationGameWidget widget = (FoundationGameWidget) this.target;
                int fromSlot = ((CrapetteGame2) widget.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((CrapetteGame2) widget.world).firstLayer.slotOf(node.index);
                widget.selection.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot) {
                    int[] foundationSlots = CrapetteGame2.foundationSlots;
                    // The destination counts only when it lies between entries 0 and 7 of
                    // foundationSlots, inclusive, so that array needs at least eight entries.
                    if (foundationSlots[0] <= toSlot && toSlot <= foundationSlots[7]) {
                        widget.boardView.bind(node, widget.scratchPosition);
                        widget.animateDiscard(widget.selection.localCallback.pick(node, widget.scratchPosition), widget.scratchPosition);
                    }
                }
                break;
            }
            case 3: {
                GameBoardActor board = (GameBoardActor) this.target;
                int fromSlot = ((SpiderGame2) board.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((SpiderGame2) board.world).firstLayer.slotOf(node.index);
                board.selection.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot && SpiderGame2.isLowCard(toSlot)) {
                    board.boardView.bind(node, board.scratchPosition);
                    board.animateDiscard(board.selection.localCallback.pick(node, board.scratchPosition), board.scratchPosition);
                }
                break;
            }
            case 4: {
                ChainBoard board = (ChainBoard) this.target;
                int fromSlot = ((FreeCell) board.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((FreeCell) board.world).firstLayer.slotOf(node.index);
                board.selection.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot && FreeCell.isFoundation(toSlot)) {
                    board.boardView.bind(node, board.scratchPosition);
                    board.animateDiscard(board.selection.localCallback.pick(node, board.scratchPosition), board.scratchPosition);
                }
                break;
            }
            case 5: {
                SolitaireTableWidget table = (SolitaireTableWidget) this.target;
                int fromSlot = ((KlondikeGame2) table.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((KlondikeGame2) table.world).firstLayer.slotOf(node.index);
                table.selection.updateTarget(node, true, fromSlot != toSlot);
                // This compares raw indices, not slots, so a move within slot 1 also triggers the
                // refresh; for example, fromIndex 10 and node.index 11, both in slot 1, give equal
                // slots but unequal indices.
                if (fromIndex != node.index && (fromSlot == 1 || toSlot == 1)) {
                    // Re-target every other pawn chained in slot 1.
                    for (ChainNode other = ((KlondikeGame2) table.world).firstLayer.slots[1]; other != null; other = other.prev) {
                        if (other != node) {
                            // The other pawns get false as the third argument because they did not
                            // change slot themselves.
                            table.selection.updateTarget(other, true, false);
                        }
                    }
                }

                // This test runs whether or not the slot-1 refresh ran above.
                if (fromSlot != toSlot && KlondikeGame2.isFoundation(toSlot)) {
                    table.boardView.bind(node, table.scratchPosition);
                    table.animateDiscard(table.selection.localCallback.pick(node, table.scratchPosition), table.scratchPosition);
                }
                break;
            }
            case 6: {
                FoundationGameWidget widget = (FoundationGameWidget) this.target;
                int fromSlot = ((SpiderGame) widget.world).firstLayer.slotOf(fromIndex);
                int toSlot = ((SpiderGame) widget.world).firstLayer.slotOf(node.index);
                widget.selection.updateTarget(node, true, fromSlot != toSlot);
                // Both the rank test on the slot and the zero low-seven-bits test on value must
                // hold.
                if (fromSlot != toSlot && SpiderGame.isLowRank(toSlot) && (node.value & 127) == 0) {
                    widget.boardView.bind(node, widget.scratchPosition);
                    widget.animateDiscard(widget.selection.localCallback.pick(node, widget.scratchPosition), widget.scratchPosition);
                }
                break;
            }
            // With no slot data here, both flags are passed as true.
            default:
                ((WidgetTracker) this.target).updateTarget(node, true, true);
        }
    }
}
