package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.SpriteWidget;

/**
 * Snap-scrolling group of tiles bound to a {@link CardStack}.
 *
 * <h3>Gesture handling</h3>
 * <ul>
 *   <li>While panning, flinging or snapping: the stack's cards fade out and slide away.</li>
 *   <li>When idle again: the cards fade in and slide back.</li>
 *   <li>After snap: writes the value back to the {@link BoardCellRef}, unless the
 *       tile is locked, in which case a locked panel is shown.</li>
 * </ul>
 */
public final class FlipTileGroup extends SnapScrollPane {
    public ModalBackground hintOverlay;
    public final GameScreen context;
    public final BoardCellRef board;
    public final int sideIndex;
    public final int level;
    public final CardStack tileRow;
    public final float tileWidth;
    public final float tileSize;


    /**
     * @param context       game screen
     * @param board         receives the snapped value
     * @param sideIndex     side; on side 0 the tiles of mask 0xAC00 are locked
     * @param level         layout type deciding which tiles are locked
     * @param tileRow       the CardStack animated by this group
     * @param tileWidth     width subtracted from a page's width to center its tiles
     * @param tileSize      height used to offset the rotated tiles
     */
        public FlipTileGroup(final GameScreen context, BoardCellRef board, int sideIndex, int level, final CardStack tileRow,
                             float tileWidth, float tileSize) {
        super();
        this.context = context;
        this.board = board;
        this.sideIndex = sideIndex;
        this.level = level;
        this.tileRow = tileRow;
        this.tileWidth = tileWidth;
        this.tileSize = tileSize;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // The group is idle only when it is not panning, not flinging and has no pending snap
        // target.
        final boolean idle = !isPanning() && !isFlinging() && snapTarget == null;

        // Actions start only when the idle state changes; tileRow.animating records the last
        // state, so frames without a change add nothing.
        if (idle != tileRow.animating) {
            tileRow.animating = idle;
            if (idle) {
                // Staggered slide-in + fade
                final SpriteWidget[] tiles = tileRow.cards;
                for (int i = 0; i < tileRow.sizes.length; i++) {
                    // Slide-in is staggered by 0.05 s per tile, so four tiles start at 0, 0.05,
                    // 0.10 and 0.15 s.
                    final float dly = 0.05f * i;
                    // Clearing first stops an interrupted slide from running alongside the new
                    // one.
                    tiles[i].clearActions();
                    tiles[i].addAction(Actions.delay(dly, Actions.moveTo(tileRow.getCardX(i), tileRow.getCardY(i,false),
                            0.2f, Interpolation.pow2Out)));
                    tiles[i].addAction(Actions.delay(dly, Actions.fadeIn(0.2f, Interpolation.pow2Out)));
                }
            } else {
                // Staggered slide-out + fade
                final SpriteWidget[] tiles = tileRow.cards;
                for (int i = 0; i < tileRow.sizes.length; i++) {
                    // Slide-out uses the reverse stagger, so the last tile leaves first.
                    final float dly = 0.05f * (tileRow.sizes.length - i - 1);
                    tiles[i].clearActions();
                    tiles[i].addAction(Actions.delay(dly, Actions.moveTo(tileRow.getCardX(i), tileRow.getCardY(i, true),
                            0.2f, Interpolation.pow2Out)));
                    tiles[i].addAction(Actions.delay(dly, Actions.fadeOut(0.2f, Interpolation.pow2Out)));
                }
            }
        }
    }

    @Override
    public final void onSnap() {
        final Actor a = lastSnapped;
        if (a != null) {
            final int si = (Integer) a.getUserObject();
            // Special layout types store the snapped index as the default state; other types apply
            // it with setState.
            if (CardSelectButton.isSpecialType(tileRow.layoutType)) {
                tileRow.context.defaultState = si;
            } else {
                tileRow.context.setState(si);
            }


            final SpriteWidget[] tiles = tileRow.cards;
            for (int i = 0; i < tileRow.sizes.length; i++) {
                tiles[i].initialize();
            }
            tileRow.invalidateHierarchy();

            // The locked check applies only when the preferences are not unlocked.
            if (!context.preferences.isUnlocked()) {
                final int snappedIdx = (Integer) a.getUserObject();
                /*
                 * Locked tiles: index above 7 for special layouts, otherwise
                 * on side 0 the tiles 10, 11, 13 and 15 (mask 0xAC00).
                 */
                final boolean isLevel2Tile;
                if (CardSelectButton.isSpecialType(level)) {
                    isLevel2Tile = snappedIdx > 7;
                } else {
                    isLevel2Tile = sideIndex == 0 && (0xAC00 & (1 << snappedIdx)) != 0;
                }
                if (isLevel2Tile) {
                    // locked panel already shown
                    if (hintOverlay != null && hintOverlay.getParent() != null) {
                        return;
                    }

                    hintOverlay = LockedOverlayListener.createLockedPanel(context, getStage());
                    return;
                }
            }

            board.setValue((Integer)a.getUserObject());

            // The card reset runs only while this group is attached to a stage.
            if (getStage() != null) {
                CardSelectButton.resetCardsRecursively(getStage().getRoot());
            }
        }
    }

    /**
     * Scales and rotates the tiles of a page according to its distance from the snap point.
     */
    @Override
    public final void applyDistanceEffect(Actor actor, float dist) {
        // Scale is 1 at distance 0 and 0.75 at distance 0.5. At a distance of 1 or more it is
        // fixed at 0.5.
        float scale = (-1 < dist && dist < 1) ?
                1 - 0.5f * Interpolation.pow2.apply(Math.abs(dist)) : 0.5f;

        final Array<Actor> kids = ((Group) actor).getChildren();
        final int n = kids.size;
        // Horizontal offset that centres a tile of width tileWidth in the page.
        final float gflip = (actor.getWidth() - tileWidth) * 0.5f;
        final float shiftTile = tileSize;
        // A single tile is handled on its own, because the fan below divides by n - 1.
        if (n == 1) {
            // single tile: rotation follows the distance
            final float rot = dist * 15;
            Actor tile = kids.first();
            tile.setScale(scale);

            if (tile instanceof SpriteWidget) {
                tile.setRotation(rot);
                // Shifts the tile to offset its rotation. With rot = 15 and tileSize = 100, the
                // shift is x ≈ -12.9 and y ≈ -1.7; at rot = 0 there is no shift.
                float x = MathUtils.cosDeg(rot) * 0 - MathUtils.sinDeg(rot) * (0.5f * shiftTile);
                float y = MathUtils.sinDeg(rot) * 0;
                tile.setPosition(gflip + x, MathUtils.cosDeg(rot) * (0.5f * shiftTile) + y - 0.5f * shiftTile);
            }
            return;
        }
        // several tiles: fanned rotation that closes with the distance
        final float maxAngle = 15;
        // At distance 0 the fan spans +15 to -15 degrees in equal steps: three tiles get 15, 0 and
        // -15. The fan closes as the distance grows.
        float offRot = maxAngle * MathUtils.clamp(1 - Interpolation.pow2.apply(dist), 0, 1);
        float angleStep = -2 * offRot / (n - 1);
        for (int i = 0; i < n; i++) {
            final Actor child = kids.get(i);
            child.setScale(scale);

            if (child instanceof SpriteWidget) {
                child.setRotation(offRot);
                float x = MathUtils.cosDeg(offRot) * 0 - MathUtils.sinDeg(offRot) * (0.5f * shiftTile);
                float y = MathUtils.sinDeg(offRot) * 0;
                child.setPosition(x + gflip, MathUtils.cosDeg(offRot) * (0.5f * shiftTile) + y - 0.5f * shiftTile);
                // The angle advances only for SpriteWidget children; other children are scaled but
                // not rotated.
                offRot += angleStep;
            }
        }
    }
}
