/*
 * Lays out a skin preview in one of two modes fixed by the constructor. Mode 0 holds a single
 * domino scaled into a fixed 138 by 266 box. Mode 1 arranges twenty tiles in a grid of 4 columns
 * and 5 rows sized from the TileSpriteFactory. Both modes scale the preferred box to the actual
 * size with Scaling.fit, center it, and move the last child to the middle when the Integer user
 * object names a locked skin, so that user object must be set before layout runs.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.game2.DominoSkin;
import app.game2.TileSpriteFactory;
import com.badlogic.gdx.utils.Align;

public final class PanelLayoutGroup extends WidgetGroup {

    /**
     * 0 for a domino, 1 for tiles; only mode 1 reads content.
     */
    public final int mode;
    public final Object content;

    /**
     * Filled from the children on the first mode-1 layout and never refilled, so children added
     * later are not placed by the grid loop.
     */
    private final Array<Actor> layoutOrder = new Array<>();

    public PanelLayoutGroup(DominoSkin domino) {
        this.mode = 0;
        this.content = domino;
        super();
    }

    public PanelLayoutGroup(TileSpriteFactory fami) {
        this.mode = 1;
        this.content = fami;
        super();
    }

    @Override
    public float getMinHeight() {
        switch (this.mode) {
            case 0:
                return 133.0f;
            default:
                return ((TileSpriteFactory) this.content).tileHeight();
        }
    }

    @Override
    public float getMinWidth() {
        switch (this.mode) {
            case 0:
                return 69.0f;
            default:
                return ((TileSpriteFactory) this.content).tileWidth();
        }
    }

    @Override
    public float getPrefHeight() {
        switch (this.mode) {
            case 0:
                return 266.0f;
            default:
                // In mode 1 the preferred size is 2.5 tile widths by 3 tile heights.
                return ((TileSpriteFactory) this.content).tileHeight() * 6.0f * 0.5f;
        }
    }

    @Override
    public float getPrefWidth() {
        switch (this.mode) {
            case 0:
                return 138.0f;
            default:
                return 5.0f * ((TileSpriteFactory) this.content).tileWidth() * 0.5f;
        }
    }

    @Override
    public void layout() {
        switch (this.mode) {
            case 0:
            {
                float w = getWidth();
                float h = getHeight();
                // For example, at 69 by 200 the fit is 69 by 133 (scale 0.5), so the domino sits
                // at x 0, y 33.5 and is scaled 0.45; the extra 0.9 leaves a margin.
                Vector2 fit = Scaling.fit.apply(getPrefWidth(), getPrefHeight(), w, h);
                float scaleFactor = (fit.x * 1.0f) / getPrefWidth();
                float x = (w - fit.x) * 0.5f;
                float y = (h - fit.y) * 0.5f;
                Array<Actor> children = getChildren();
                Actor domino = children.get(0);
                float yy = 0 * scaleFactor;
                domino.setPosition(x + (yy * 69.0f), y + (yy * 133.0f));
                domino.setScale(scaleFactor * 0.9f);
                // The user object must be an Integer; when SelectDominoButton.isLocked accepts it,
                // the last child is centered.
                if (SelectDominoButton.isLocked(((Integer) this.getUserObject()).intValue())) {
                    children.peek().setPosition(w * 0.5f, h * 0.5f, Align.center);
                }
                break;
            }
            default:
            {
                TileSpriteFactory fbxx = (TileSpriteFactory) this.content;
                float w2 = getWidth();
                float h2 = getHeight();
                Vector2 fit2 = Scaling.fit.apply(getPrefWidth(), getPrefHeight(), w2, h2);
                // Each tile uses half of the fitted scale. For example, tiles of 40 by 60 give a
                // preferred 100 by 180; at that size the factor is 0.5, tiles step 20 across and
                // 30 up, and each is scaled 0.45.
                float scaleFactor2 = (fit2.x * 0.5f) / getPrefWidth();
                float x2 = (w2 - fit2.x) * 0.5f;
                float y2 = (h2 - fit2.y) * 0.5f;
                // Tiles are placed in the order they were added, as the sort below reorders the children.
                if (layoutOrder.isEmpty()) layoutOrder.addAll(getChildren());
                Array<Actor> children2 = layoutOrder;
                int childIdx = 0;
                // The outer y3 loop picks the column and the inner x3 loop the row, so 20 children
                // are needed; with fewer, Array.get throws.
                for (int y3 = 0; y3 < 4; y3++) {
                    for (int x3 = 0; x3 < 5; x3++) {
                        Actor tile = children2.get(childIdx);
                        tile.setPosition(x2 + ((y3 * scaleFactor2) * fbxx.tileWidth()), y2 + ((x3 * scaleFactor2) * fbxx.tileHeight()));
                        tile.setScale(scaleFactor2 * 0.9f);
                        childIdx++;
                    }
                }
                int playerIdx = ((Integer) getUserObject()).intValue();
                if (TileSpriteFactory.isLocked(playerIdx)) {
                    children2.peek().setPosition(w2 * 0.5f, h2 * 0.5f, Align.center);
                }
                // Sorting comes last, so drawing order follows orderComparator and the positions
                // set above stay as they are.
                getChildren().sort(TileSpriteFactory.orderComparator);
                break;
            }
        }
    }
}
