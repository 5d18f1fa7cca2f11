package org.welvidex.bgl.ui.games;

import cards.Card;
import cards.CardGame;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.games.DominoGame;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.CardDeck;
import skins.PieceSkin;
import sort.CardOrder;

public final class PileHolderWidget extends CardDeck {
    public final DominoScreen game2;

    /**
     * The host screen's world supplies the changed list checked in containsCard.
     */
    public PileHolderWidget(DominoScreen game2, CardGame treeObj, int rawIndex, int targetRole, PieceSkin skin, Label.LabelStyle style, CardOrder comparator) {
        super(treeObj, rawIndex, targetRole, skin, style, comparator);
        this.game2 = game2;
    }

    @Override
    public final boolean containsCard(Card node) {
        // The world is flushed before each size read and each element read, so the scan sees
        // pending changes. An empty changed list returns false.
        int i = 0;

        while (true) {
            AnimatedGroup screen = this.game2;
            DominoGame world = (DominoGame) screen.world;
            world.flush();
            if (i >= world.changed.size) {
                break;
            }

            DominoGame current = (DominoGame) screen.world;
            current.flush();
            int val = current.changed.get(i);
            // True only when some changed index has a card in the helper and that card is this
            // exact instance.
            if (((DominoGame) screen.world).helper.has(val)
                    && ((DominoGame) screen.world).helper.cardAt(val) == node) {
                return true;
            }

            i++;
        }

        return false;
    }
}
