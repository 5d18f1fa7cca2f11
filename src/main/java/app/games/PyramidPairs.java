/*
 * Removes a pyramid pair: clearSlot reads the two card codes packed in an action and moves both
 * cards to slot 2, while describe renders the same two fields as text.
 */
package app.games;

import app.game.FieldSlot;
import text.Strings;

/**
 * Pyramid's pair removal: the two cards (by pawn code) go to the discard slot 2.
 */
public final class PyramidPairs extends FieldSlot {
    public final SolvablePuzzleGame game;

    public PyramidPairs(SolvablePuzzleGame game) {
        super(game.layout, 10, 10);
        this.game = game;
    }

    @Override
    public void clearSlot(int action) {
        int first = extract(action, 0);
        int second = extract(action, 1);
        // Cards are located by their code through findItem, not by slot index, so both moves go to
        // the same slot 2.
        game.firstLayer.move(game.firstLayer.findItem(first), 2);
        game.firstLayer.move(game.firstLayer.findItem(second), 2);
    }

    @Override
    public String describe(int action) {
        // An action holding codes 12 and 40 prints as "Pair [12, 40]".
        return Strings.format("Pair [%d, %d]", extract(action, 0), extract(action, 1));
    }
}
