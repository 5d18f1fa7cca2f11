/*
 * Lays out and decorates a card board that has one row slot and one seat column slot for each
 * seat. The constructor builds a rotated icon-and-name badge for each seat. Later, stop()
 * refreshes those badges from the column slot sizes and slides them in or out. invalidateLayout()
 * places the slots through layoutCards and scores each placement with minPermutationCost over
 * every ordering of the row slots. It keeps the cheaper of a horizontal and a vertical row strip,
 * then runs the base layout. selectPawn decides whether a pressed pawn zooms or only gets the zoom
 * listener.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.AbstractCardGroup;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.files.FileHandle;
import support.NoDelayInputHandler;
import app.games.SolitaireGame;
import layout.Alignment;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.SyncState;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.AlphaTable;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.StackSlot;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class AnimalWarGame extends AbstractCardBoard {

    public static final int NO_SELECTION = 0;
    /**
     * Reused by stop() for each seat's slide direction, so no vector is allocated per call.
     */
    public final Vector2 scratch = new Vector2();
    /**
     * Seat badges, indexed the same way as state.spec.seats; stop() finds them by seat index.
     */
    public final Array<AlphaTable> itemGroups = new Array<>();
    public final I18NBundle bundle;

    /**
     * Name labels inside itemGroups, indexed the same way, and rewritten by stop() with name and
     * tile count.
     */
    public final Array<Label> infoLabels = new Array<>();

    public AnimalWarGame(SolitaireGame state, SoundManager sound, AbstractCardGroup zoomMode, Label.LabelStyle labelStyle, ShaderProgram shaderProgram, AssetRequest boardRequest, AssetRequest cardRequest, AssetRequest pawnRequest) {
        super(state, sound, zoomMode, boardRequest, cardRequest, pawnRequest);
        selection.localCallback = new NoDelayInputHandler();
        dragDrop.dragNodeStrategy = new SeatDragFilter(this);

        // Read from the classpath; stop() formats the "animal.war.info" key from this bundle.
        bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");

        //add item for players name
        for (int i = 0, n = state.spec.seats.size; i < n; i++) {
            Image seatImage = new Image(state.spec.getSeat(i).playerIcon(), Scaling.fit);
            ShaderLabel label = new ShaderLabel(shaderProgram, state.spec.getSeat(i).name, labelStyle);
            label.setAlignment(Align.center);
            label.setFontScale(.75f);
            label.getColor().a = .75f;

            AlphaTable itemGroup = new AlphaTable();
            itemGroup.alpha = 3f;
            itemGroup.setTransform(true);

            itemGroup.add(seatImage).row();
            itemGroup.add(label).center().expand().row();
            itemGroup.pack();
            // The origin is centred before rotating so the badge turns in place; side times 90
            // degrees faces it to its side, e.g. side 3 gives 270.
            itemGroup.setOrigin(Align.center);
            itemGroup.setRotation(state.spec.sideOf(i) * 90f);
            // Badges are decoration only; with touch disabled, touches fall through to the actors
            // below.
            itemGroup.setTouchable(Touchable.disabled);

            boardGroup.addActor(itemGroup);
            itemGroups.add(itemGroup);
            infoLabels.add(label);
        }


        addListener(new PlayListener(this));

    }

    @Override
    public void stop() {
        super.stop();
        SolitaireGame state = (SolitaireGame) this.state;
        for (int i = 0, n = state.spec.seats.size; i < n; i++) {
            // An empty column shows just the seat name; otherwise the bundle message gets the name
            // and the count, e.g. a seat holding 5 tiles.
            int playerTiles = state.slotMap.slotSize(SolitaireGame.columnIndexes[i]);
            if (playerTiles == 0)
                infoLabels.get(i).setText(state.spec.getSeat(i).name);
            else {
                infoLabels.get(i).setText(bundle.format("animal.war.info", state.spec.getSeat(i).name, playerTiles));
            }
            AlphaTable itemGroup = itemGroups.get(i);
            // The badge follows the node stored for the seat's column slot; a null slot sets p to
            // -1, which marks the seat as out.
            ChainNode curr = state.slotMap.slots[SolitaireGame.columnIndexes[i]];
            int p;
            float px, py;
            if (curr != null) {
                p = state.findIndex(curr.index);
                boardView.bind(curr, scratchPosition);
                px = scratchPosition.x;
                py = scratchPosition.y;

                // Skin height and width are swapped because column cards lie rotated, so the badge
                // centre is half a rotated card from the bound position.
                float x = px + cardSkin.getHeight() * .5f;
                float y = py + cardSkin.getWidth() * .5f;
                itemGroup.setPosition(x, y, Align.center);
            } else {
                p = -1;
            }
            // Clearing first keeps repeated stop() calls from stacking slides and fades on the
            // same badge.
            itemGroup.clearActions();

            // A unit up vector, turned to the seat's side and scaled to half a card width; side 1
            // gives (-w/2, 0), up to float rounding.
            scratch.set(0, 1);
            scratch.rotateDeg(state.spec.sideOf(i) * 90f);
            scratch.scl(cardSkin.getWidth() / 2f);

            if (p != -1) {
                // Only a badge that is not yet fully shown is pulled back by that vector, then
                // slides forward over .5 s while fading in; a visible badge stays put.
                if (itemGroup.getColor().a < 1f) {
                    itemGroup.moveBy(-scratch.x, -scratch.y);
                    itemGroup.addAction(Actions.moveBy(scratch.x, scratch.y, .5f, Interpolation.pow2Out));
                    itemGroup.addAction(Actions.fadeIn(.5f, Interpolation.fade));
                }
            } else {
                // Seats with no column node slide back and fade out. This happens on every call,
                // even when the badge is already hidden.
                itemGroup.addAction(Actions.moveBy(-scratch.x, -scratch.y, .5f, Interpolation.pow2Out));
                itemGroup.addAction(Actions.fadeOut(.5f, Interpolation.fade));
            }
        }
    }

    // Tries every ordering of the row slots and keeps the one closest to the seat columns
    public float minPermutationCost(int[] arr, int start, float minCost, int[] minArr) {
        // Swap recursion: each level fixes position start, recurses, then swaps back, so arr is
        // unchanged on return. At the last position, column i is paired with row arr[i], and each
        // pair is folded through Alignment.align from the vertical offset and the squared
        // horizontal offset. Only a strictly lower cost is copied into minArr, so ties keep the
        // first ordering found. The best cost travels back through the return value. n seats visit
        // n! orderings, e.g. 24 for four.
        if (start == arr.length - 1) {
            float cost = 0f;
            for (int i = 0; i < arr.length; i++) {
                StackSlot row = ((SlotLayout) boardView).findSlot(SolitaireGame.rowIndexes[arr[i]]);
                StackSlot column = ((SlotLayout) boardView).findSlot(SolitaireGame.columnIndexes[i]);
                float dx = row.offset.x - column.offset.x;
                float dy = row.offset.y - column.offset.y;
                cost = Alignment.align(dy, dy, dx * dx, cost);
            }
            if (cost < minCost) {
                minCost = cost;
                System.arraycopy(arr, 0, minArr, 0, arr.length);
            }
        } else
            for (int i = start; i < arr.length; i++) {
                //swap arr(start,i)
                int a = arr[i];
                arr[i] = arr[start];
                arr[start] = a;
                //next
                minCost = minPermutationCost(arr, start + 1, minCost, minArr);
                //restore
                a = arr[i];
                arr[i] = arr[start];
                arr[start] = a;
            }
        return minCost;
    }

    public void layoutCards(int[] minArr, boolean horizontal) {
        // Column cards lie rotated, so the skin height serves as base width and the skin width as
        // card height. Offsets below are in card units: x in baseWidth, y in cardHeight.
        float baseWidth = cardSkin.getHeight();
        float cardHeight = cardSkin.getWidth();
        float cardWidth = baseWidth * 1.1f;
        //used only to scale the y-offset of the seats (that are rotated)
        float ratio = cardWidth / cardHeight;

        SyncState state = this.state;
        int count0 = state.spec.countPositionsOnSide(0);
        int count1 = state.spec.countPositionsOnSide(1);
        int count2 = state.spec.countPositionsOnSide(2);
        int count3 = state.spec.countPositionsOnSide(3);
        //length of the row slots laid side by side
        float extraall = cardWidth * state.spec.seats.size;
        //depth of the row area: one card plus the sprite margins
        float sideExtent = cardHeight + cardSkin.getSpriteWidth() * 4f;
        // rw and rh give the row strip's size in card units; the strip runs along x when
        // horizontal and along y otherwise.
        float rw = (horizontal ? extraall : sideExtent) / baseWidth;
        float rh = (horizontal ? sideExtent : extraall) / cardHeight;

        //room taken by the seat columns of each side
        float margin1 = (count1 == 0 ? 0f : 16f + cardHeight) / baseWidth;
        float margin3 = (count3 == 0 ? 0f : 16f + cardHeight) / baseWidth;

        float margin0 = (count0 == 0 ? 0f : 16f + cardHeight) / cardHeight;
        float margin2 = (count2 == 0 ? 0f : 16f + cardHeight) / cardHeight;

        // Board size in card units before the seat-count minimum: both side margins plus the row
        // strip.
        float spw = margin3 + (margin1 + rw);
        float sph = margin2 + (margin0 + rh);
        // The board is at least as long as the seats on the longer opposite side, 1.1 units each
        // across and ratio units each down.
        float spw0 = Math.max(spw, Math.max(count0, count2) * 1.1f);
        float sph0 = Math.max(sph, Math.max(count1, count3) * ratio);
        //extra spread of the side seats when the view's aspect differs from the board's
        float aspect = getWidth() / getHeight();
        float boardWidth = spw0 * baseWidth;
        float boardHeight = sph0 * cardHeight;
        float boardAspect = boardWidth / boardHeight;
        // At most one shift is non-zero. If the view is wider than the board, sides 1 and 3 move
        // out by half the spare width. For example, a 600x400 board in a view of aspect 2 gives
        // (800 - 600) * .5 = 100 pixels, then divided by baseWidth.
        float shiftx = aspect <= boardAspect ? 0 : (boardHeight * aspect - boardWidth) * 0.5f / baseWidth;
        float shifty = aspect >= boardAspect ? 0 : (boardWidth / aspect - boardHeight) * 0.5f / cardHeight;
        for (int i = 0, n = state.spec.seats.size; i < n; i++) {
            StackSlot row = ((SlotLayout) boardView).findSlot(SolitaireGame.rowIndexes[i]);
            // Rows are centred on zero and spaced 1.1 units apart by their place in minArr; with
            // four seats, places 0 to 3 give -1.65, -.55, .55 and 1.65.
            float x = (minArr[i] - n * .5f + .5f) * 1.1f;
            float z = cardSkin.getSpriteWidth() * 2f / cardHeight;
            if (horizontal) {
                row.offset.set(x, z, 0);
                row.rotation = 0f;
            } else {
                // A vertical strip swaps the axes and converts x from baseWidth units to
                // cardHeight units, with the rows turned 90 degrees.
                row.offset.set(-z, x * baseWidth / cardHeight, 0);
                row.rotation = 90f;
            }

            StackSlot column = ((SlotLayout) boardView).findSlot(SolitaireGame.columnIndexes[i]);
            int side = state.spec.sideOf(i);
            int j = state.spec.rankOnSide(i);
            float stagewide;
            switch (side) {
                case 0:
                    // stagewide is the gap left per seat once the 1.1-unit seat widths are taken
                    // from the board length, and each seat sits half a gap in. For example, spw0 =
                    // 6 with two seats gives a gap of 1.9 and x offsets of -1.5 and 1.5.
                    stagewide = (spw0 - count0 * 1.1f) / count0;
                    column.offset.set(
                            // from left
                            (stagewide + 1.1f) * j + stagewide * .5f - spw0 * 0.5f + .55f,
                            // from bottom
                            -.5f - rh * .5f - 16f / cardHeight - shifty,
                            0);
                    column.rotation = 0;
                    break;
                case 1:
                    // Side 1 spreads its seats the same way along y, with ratio as each seat's
                    // height, and pushes them out past the row strip by shiftx.
                    stagewide = (sph0 - count1 * ratio) / count1;
                    column.offset.set(
                            // from right
                            16f / baseWidth + (rw * .5f + cardHeight * .5f / baseWidth) + shiftx,
                            // from bottom
                            ratio * 0.5f + ((stagewide + ratio) * j + stagewide * .5f - sph0 * 0.5f),
                            0f);
                    column.rotation = 90f;
                    break;
                case 2:
                    // Side 2 mirrors side 0 from the right and above the strip, so a higher rank
                    // moves further left.
                    stagewide = (spw0 - count2 * 1.1f) / count2;
                    column.offset.set(
                            // from right
                            spw0 - stagewide * .5f - (stagewide + 1.1f) * j - spw0 * .5f - .55f,
                            // from top
                            16f / cardHeight + (rh * .5f + .5f) + shifty,
                            0f);
                    column.rotation = 0;
                    break;
                case 3:
                    // Side 3 mirrors side 1 on the left, with ranks counted down from the top.
                    stagewide = (sph0 - count3 * ratio) / count3;
                    column.offset.set(
                            // from left
                            -.5f * cardHeight / baseWidth - rw * .5f - 16f / baseWidth - shiftx,
                            // from top
                            sph0 - stagewide * .5f - (ratio + stagewide) * j - sph0 * .5f - ratio * 0.5f,
                            0f);
                    column.rotation = 90f;
                    break;
            }
        }
    }

    @Override
    public void invalidateLayout() {
        SyncState state = this.state;
        int n = state.spec.seats.size;
        int minArr[] = new int[n];
        int buffer[] = new int[n];
        int arr[] = new int[n];
        // The identity order places row i at position i in the first pass.
        for (int i = 0; i < n; i++)
            minArr[i] = i;
        boolean horizontal = true;

        layoutCards(minArr, true);

        // minArr serves as the working array and buffer receives the best horizontal order; minArr
        // comes back unchanged for the vertical pass.
        float costh = minPermutationCost(minArr, 0, Float.MAX_VALUE, buffer);
        int count0 = state.spec.countDistinctActive();
        // A vertical strip is tried only when the number of distinct active players is not one and
        // some seat sits on side 1 or 3. Otherwise horizontal stays true and arr is never read.
        if (count0 != 1) {
            count0 = state.spec.countPositionsOnSide(1) + state.spec.countPositionsOnSide(3);
            if (count0 > 0) {
                layoutCards(minArr, false);
                float costv = minPermutationCost(minArr, 0, Float.MAX_VALUE, arr);
                // Equal costs choose the vertical strip.
                horizontal = costh < costv;
            }
        }
        // The slots are laid out a last time with the winning order before the base
        // invalidateLayout runs.
        layoutCards(horizontal ? buffer : arr, horizontal);

        super.invalidateLayout();
    }

    @Override
    public ViewPaneLimits createBoardView() {
        SlotLayout t = new SlotLayout((PawnGroup) this.state, boardGroup, cardSkin);
        GameSetup spec = state.spec;
        int n = spec.seats.size;
        int cards = spec.options.getInteger(0, "n.cards");
        // Each seat gets a row slot and a column slot, both passed cards * n, e.g. 10 cards and 4
        // seats give 40. The two slots differ only in the fifth argument.
        for (int i = 0; i < n; i++) {
            t.addSlot(SolitaireGame.rowIndexes[i], 0, cards * n, false, 1, 0, 0, 1, 0);
            t.addSlot(SolitaireGame.columnIndexes[i], 0, cards * n, false, 0, 0, 0, 1, 0);
        }
        return t;
    }

    @Override
    public void selectPawn(ChainNode index, int player) {
        // A pawn without a shadow move is only pulsed, as BoardWidget.selectPawn does.
        int row = shadowService.findShadowPart(index);
        if (row == -1) {
            setZoomListener(index);
            return;
        }
        SolitaireGame state = (SolitaireGame) this.state;
        int col = -1;
        boolean zoom = true;
        // Only an active card move has an owner to check; for any other row the zoom goes ahead.
        if (state.cardMoves.isActive(row)) {
            col = state.cardMoves.getOwner(row);
            // A card moved from a seat column zooms only if that seat's bit names a playable seat,
            // e.g. 1 << 2 for the third column. Otherwise it is cleared.
            if (SolitaireGame.columnIndexes[0] <= col && col <= SolitaireGame.columnIndexes[3]) {
                if (state.spec.hasPlayableSeatIn(1 << (col - SolitaireGame.columnIndexes[0])))
                    zoom = true;
                else {
                    setZoomListener(index);
                    return;
                }
            }
        }
        if (zoom)
            setZoomMode(row, true, false);
    }
}
