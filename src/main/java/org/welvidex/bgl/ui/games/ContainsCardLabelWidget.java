/*
 * A card deck whose containsCard reports whether the given card is the pawn of an active entry in
 * the puzzle game's changed list.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.game.ChainNode;
import app.game.ChainNode;
import app.games.PuzzleGame;
import org.welvidex.bgl.ui.widgets.CardDeck;
import app.game2.DominoSkin;
import java.util.Comparator;

public final class ContainsCardLabelWidget extends CardDeck {
    public final DominoGameScreen game3;

    public ContainsCardLabelWidget(DominoGameScreen game3, PuzzleGame pawn, int cardWidth, int cardHeight,
                                   DominoSkin skin, Label.LabelStyle emptyLabelStyle, Comparator textAlignment) {
        this.game3 = game3;
        super(pawn, cardWidth, cardHeight, skin, emptyLabelStyle, textAlignment);
    }

    @Override
    public final boolean containsCard(ChainNode source) {
        // Each pass flushes the world before reading changed. The loop returns false once i
        // reaches the list's size, so an empty list gives false. It returns true at the first
        // active entry whose pawn is the same object as source, since == compares references.
        for (int i = 0; ; ++i) {
            PuzzleGame g = (PuzzleGame) game3.world;
            g.flush();
            if (i >= g.changed.size) return false;
            g = (PuzzleGame) game3.world;
            g.flush();
            int c = g.changed.get(i);
            if (((PuzzleGame) game3.world).slotView.isActive(c) && ((PuzzleGame) game3.world).slotView.getPawn(c) == source)
                return true;
        }
    }
}
