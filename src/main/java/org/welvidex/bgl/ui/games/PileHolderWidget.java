/*
 * A domino screen's card deck where a node counts as held when any active entry in the world's
 * changed list has that node as its moved piece.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.games.DominoGame;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.ItemProvider;
import java.util.Comparator;

public final class PileHolderWidget extends CardDeck {
    public final DominoScreen game2;

    public PileHolderWidget(DominoScreen game2, PawnGroup treeObj, int rawIndex, int targetRole, ItemProvider skin, Label.LabelStyle style, Comparator comparator) {
        super(treeObj, rawIndex, targetRole, skin, style, comparator);
        this.game2 = game2;
    }

    @Override
    public final boolean containsCard(ChainNode node) {
        int i = 0;

        while (true) {
            AnimatedGroup screen = this.game2;
            DominoGame world = (DominoGame) screen.world;
            // The world is flushed before each read of the changed size and its entries.
            world.flush();
            // An empty changed list ends the loop at once, and the method returns false.
            if (i >= world.changed.size) {
                break;
            }

            DominoGame current = (DominoGame) screen.world;
            current.flush();
            int val = current.changed.get(i);
            // Matches by reference and returns on the first active entry whose moved piece is this
            // node.
            if (((DominoGame) screen.world).helper.isActive(val)
                    && ((DominoGame) screen.world).helper.movedPiece(val) == node) {
                return true;
            }

            i++;
        }

        return false;
    }
}
