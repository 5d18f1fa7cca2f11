package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnListener;
import app.games.FoundationLogic;
import app.games.List2;
import app.games.ReserveFoundationGame;
import app.games.SolitaireGame;
import app.games.SpiderGame;
import app.games.SpiderLogic;
import app.games.Stacky;
import org.welvidex.bgl.ui.widgets.WidgetTracker;

/**
 * Forwards a pawn move to the board selected by {@code kind}: the moved pawn is
 * re-targeted, and when it lands on a qualifying slot it is dropped there and
 * its discard animation is started.
 */
public final class EventDispatcher implements PawnListener {
    /**
     * Selects how target is cast in onPawnEvent. Values 0 to 6 each expect one board type, and any
     * other value treats target as a WidgetTracker. A target of the wrong type fails with
     * ClassCastException on the first event.
     */
    public final int kind;

    public final Object target;

    public EventDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Slots come from the previous index and the node's current index. The third updateTarget
     * argument is true only when the pawn changed slot. A pawn is dropped and animated only after
     * a slot change that meets the kind's landing rule.
     */
    @Override
    public final void onPawnEvent(ChainNode node, int fromIndex, int extra, Object data) {
        switch (this.kind) {
            case 0: {
                BoardWidget board = (BoardWidget) this.target;
                int fromSlot = ((List2) board.world).index.slotOf(fromIndex);
                int toSlot = ((List2) board.world).index.slotOf(node.index);
                board.tracker.updateTarget(node, true, fromSlot != toSlot);
                // Kind 0 also requires a slot below 5, the low seven flag bits clear, and no bit
                // shared by node.index and movedMask.
                if (fromSlot != toSlot && toSlot < 5 && (node.flags & 127) == 0
                        && (((List2) board.world).index.movedMask & node.index) == 0) {
                    board.dropper.place(node, board.pending);
                    board.animateDiscard(board.tracker.callback.lookup(node, board.pending), board.pending);
                }
                break;
            }
            case 1: {
                FoundationBoard board = (FoundationBoard) this.target;
                int fromSlot = ((FoundationLogic) board.world).index.slotOf(fromIndex);
                int toSlot = ((FoundationLogic) board.world).index.slotOf(node.index);
                board.tracker.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot && FoundationLogic.inThirdGroup(toSlot)) {
                    board.dropper.place(node, board.pending);
                    board.animateDiscard(board.tracker.callback.lookup(node, board.pending), board.pending);
                }
                break;
            }
            case 2: {
                FoundationGameWidget widget = (FoundationGameWidget) this.target;
                int fromSlot = ((ReserveFoundationGame) widget.world).index.slotOf(fromIndex);
                int toSlot = ((ReserveFoundationGame) widget.world).index.slotOf(node.index);
                widget.tracker.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot) {
                    int[] foundationSlots = ReserveFoundationGame.FOUNDATION_SLOTS;
                    // This is an inclusive range between the first and eighth FOUNDATION_SLOTS
                    // entries. The array needs at least eight entries, and any slot lying between
                    // them qualifies, listed or not.
                    if (foundationSlots[0] <= toSlot && toSlot <= foundationSlots[7]) {
                        widget.dropper.place(node, widget.pending);
                        widget.animateDiscard(widget.tracker.callback.lookup(node, widget.pending), widget.pending);
                    }
                }
                break;
            }
            case 3: {
                GameBoardActor board = (GameBoardActor) this.target;
                int fromSlot = ((SpiderLogic) board.world).index.slotOf(fromIndex);
                int toSlot = ((SpiderLogic) board.world).index.slotOf(node.index);
                board.tracker.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot && SpiderLogic.isFoundation(toSlot)) {
                    board.dropper.place(node, board.pending);
                    board.animateDiscard(board.tracker.callback.lookup(node, board.pending), board.pending);
                }
                break;
            }
            case 4: {
                ChainBoard board = (ChainBoard) this.target;
                int fromSlot = ((Stacky) board.world).index.slotOf(fromIndex);
                int toSlot = ((Stacky) board.world).index.slotOf(node.index);
                board.tracker.updateTarget(node, true, fromSlot != toSlot);
                if (fromSlot != toSlot && Stacky.isFoundation(toSlot)) {
                    board.dropper.place(node, board.pending);
                    board.animateDiscard(board.tracker.callback.lookup(node, board.pending), board.pending);
                }
                break;
            }
            case 5: {
                SolitaireTableWidget table = (SolitaireTableWidget) this.target;
                int fromSlot = ((SolitaireGame) table.world).index.slotOf(fromIndex);
                int toSlot = ((SolitaireGame) table.world).index.slotOf(node.index);
                table.tracker.updateTarget(node, true, fromSlot != toSlot);
                // Raw indices are compared here, not slots, so a move within slot 1 also
                // re-targets its other pawns, with the slot-change flag false.
                if (fromIndex != node.index && (fromSlot == 1 || toSlot == 1)) {
                    // Re-target every other pawn chained in slot 1.
                    for (ChainNode other = ((SolitaireGame) table.world).index.slots[1]; other != null; other = other.prev) {
                        if (other != node) {
                            table.tracker.updateTarget(other, true, false);
                        }
                    }
                }

                if (fromSlot != toSlot && SolitaireGame.isFoundation(toSlot)) {
                    table.dropper.place(node, table.pending);
                    table.animateDiscard(table.tracker.callback.lookup(node, table.pending), table.pending);
                }
                break;
            }
            case 6: {
                FoundationGameWidget widget = (FoundationGameWidget) this.target;
                int fromSlot = ((SpiderGame) widget.world).index.slotOf(fromIndex);
                int toSlot = ((SpiderGame) widget.world).index.slotOf(node.index);
                widget.tracker.updateTarget(node, true, fromSlot != toSlot);
                // Same flag test as kind 0, without the movedMask check.
                if (fromSlot != toSlot && SpiderGame.isLowRank(toSlot) && (node.flags & 127) == 0) {
                    widget.dropper.place(node, widget.pending);
                    widget.animateDiscard(widget.tracker.callback.lookup(node, widget.pending), widget.pending);
                }
                break;
            }
            // Unknown kinds only re-target, always reporting a slot change, and never drop or
            // animate.
            default:
                ((WidgetTracker) this.target).updateTarget(node, true, true);
        }
    }
}
