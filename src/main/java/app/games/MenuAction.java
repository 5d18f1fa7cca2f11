/*
 * Runs one of two menu commands, picked by variant. Variant 0 ends a deal: it adds each seat's
 * score to a running total, advances the first value in the game's slots, then either finishes the
 * game or sets up a new board. Any other variant runs one re-layout pass with slot-map listeners
 * held off until the end. describe gives the matching label.
 */
package app.games;

import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

public final class MenuAction extends FieldSlot {
    public final int variant;
    public final DominoGame game;

    public MenuAction(DominoGame game, int variant) {
        super(game.layout);
        this.variant = variant;
        this.game = game;
    }

    @Override
    public final void clearSlot(int slot) {
        int variant = this.variant;
        DominoGame game = this.game;
        switch (variant) {
            case 0: {
                int[] scores = game.computeScores();
                GameSetup setup = game.setup;
                int gameVariant = game.variant;
                int targetScore;
                // The target depends on the game variant and the seat count. Variants 0 and 1 need
                // 100 with two seats and 61 otherwise; variant 2 needs 250 or 200; any other
                // variant throws.
                if (gameVariant != 0 && gameVariant != 1) {
                    if (gameVariant != 2)
                        throw new GdxRuntimeException("Unsupported variant");
                    targetScore = setup.seats.size == 2 ? 250 : 200;
                } else {
                    targetScore = setup.seats.size == 2 ? 100 : 61;
                }

                boolean gameOver = false;
                // Every seat's total is updated before the check ends, even after one seat has
                // reached the target. For example, with two seats in variant 2, a total of 240
                // plus 15 gives 255, which is at least 250, so the game ends.
                for (int i = 0; i < setup.seats.size; i++) {
                    game.pathfinder.addValue(i, scores[i], true);
                    gameOver |= game.pathfinder.getValue(i) >= targetScore;
                }

                ObservedIntArray slots = game.slots;
                // Moves slots[0] on by one and wraps at the seat count: with three seats, 2
                // becomes 0. This runs before both commit and setupBoard.
                slots.setIfChanged(0, (slots.values[0] + 1) % setup.seats.size);

                if (gameOver) {
                    game.commit(game.pathfinder.pickBest(true));
                } else {
                    game.setupBoard();
                }
                break;
            }
            default: {
                PackedSlotMap slotMap = game.slotMap;
                // Listeners stay off for the whole sequence. The previous flag is then restored
                // and notifyListeners runs once, so observers see only the final state.
                boolean wasEnabled = slotMap.listenersEnabled;
                slotMap.listenersEnabled = false;

                // Lowest set bit of activeMask (the seat to play); when it is 0 this yields 32.
                int site = Integer.numberOfTrailingZeros(game.activeMask);
                int start = DominoGame.FIRST_SLOT;
                game.canFinish(site, 1, slotMap.slotSize(1));
                game.setDirty(false);
                game.flush();

                IntArray changed = game.changed;
                // endMove is read once. The first assignSlots pass runs only when the flush leaves
                // exactly one change equal to it. The second pass runs only when that pass again
                // leaves that same single change.
                if (changed.size == 1) {
                    game.flush();
                    int endMove = game.endMove;

                    if (changed.first() == endMove) {
                        DominoGame.assignSlots(game, false);
                        game.setDirty(false);
                        game.flush();

                        if (changed.size == 1) {
                            game.flush();

                            if (changed.first() == endMove) {
                                DominoGame.assignSlots(game, true);
                                game.setDirty(false);
                            }
                        }
                    }
                }

                slotMap.listenersEnabled = wasEnabled;
                game.notifyListeners();
            }
        }
    }

    /**
     * The label depends only on variant; slot is not used.
     */
    @Override
    public final String describe(int slot) {
        return switch (variant) {
            case 0 -> "Next Deal";
            default -> "Relayout";
        };
    }
}
