package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.game.GameSetup;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.Gdx;

import java.util.Arrays;

/**
 * Lays out deck actors along the four sides of the screen (0 bottom, 1 right, 2 top, 3 left),
 * as assigned by {@code sideOf} in a {@link GameSetup}.
 * <p>
 * Decks on one side are placed in the order given by {@code rankOnSide} and rotated by
 * 90 degrees per side. The corner insets in {@link #sideOffsets} are kept free.
 */
public final class SideDeckLayout extends WidgetGroup {

    /**
     * Scratch vector carrying (gap, compressionFactor) out of {@link #computeSidePosition}.
     */
    public final Vector2 spacing = new Vector2();
    public final GameSetup deckModel;
    public final Actor[] deckActors;
    /**
     * Corner insets: [0] bottom-left, [1] bottom-right, [2] top-right, [3] top-left.
     */
    public final Vector2[] sideOffsets;
    /**
     * Per-side scratch state reused on each {@link #layout()} call to avoid allocations.
     */
    public final int[] cellCounts = new int[4];
    public final float[] sideWidthSums = new float[4];
    public final float[] sideMaxHeights = new float[4];
    /**
     * Minimum gap between decks on a side; the decks are narrowed when it cannot be kept.
     */
    public float minGap;
    /**
     * When true, decks of seats that are not shown are moved off screen, and the shown ones
     * are laid flat along the bottom between the bottom corner insets.
     */
    public boolean showHiddenGap;

    /**
     * Footprint of the decks (only the bottom decks when {@link #showHiddenGap} is true).
     */
    public final Rectangle bounds;

    /**
     * Every deck must implement Layout because layout() casts each one to read preferred sizes;
     * any other actor fails here. The group fills its parent, and only children receive touches.
     */
    public SideDeckLayout(GameSetup deckModel, Actor[] decks) {
        this.minGap = 0f;
        this.showHiddenGap = false;
        this.bounds = new Rectangle();
        this.deckModel = deckModel;
        this.deckActors = decks;
        setFillParent(true);
        setTransform(false);
        setTouchable(Touchable.childrenOnly);

        sideOffsets = new Vector2[4];
        for (int i = 0; i < 4; i++) {
            sideOffsets[i] = new Vector2();
        }
        // Decks become children in array order; the seat search in layout() is bounded by this
        // child count.
        for (int i = 0; i < decks.length; i++) {
            final Actor d = decks[i];
            if (!(d instanceof Layout)) {
                throw new GdxRuntimeException("Decks need to be instance of Layout");
            }
            addActor(d);
        }
    }

    /**
     * Corner insets are drawn only when the group is not transformed; otherwise a message is
     * logged.
     */
    @Override
    public final void drawDebugChildren(ShapeRenderer shapes) {
        if (getDebug()) {
            if (isTransform()) {
                Gdx.app.log("SideDeckLayout", "DebugDraw is not supported for transformed side deck layout");
            } else {
                final float w = getWidth();
                final float h = getHeight();
                shapes.set(ShapeRenderer.ShapeType.Line);
                shapes.setColor(getStage().getDebugColor());
                shapes.setColor(Color.BLUE);
                // bottom-left corner
                shapes.rect(0f, 0f, sideOffsets[0].x, sideOffsets[0].y);
                // bottom-right corner
                shapes.rect(w - sideOffsets[1].x, 0f, sideOffsets[1].x, sideOffsets[1].y);
                // top-left corner
                shapes.rect(0f, h - sideOffsets[3].y, sideOffsets[3].x, sideOffsets[3].y);
                // top-right corner
                shapes.rect(w - sideOffsets[2].x, h - sideOffsets[2].y, sideOffsets[2].x, sideOffsets[2].y);
            }
        }
        super.drawDebugChildren(shapes);
    }

    /**
     * Computes where the first deck of a side is placed along that side.
     *
     * @param side           side index
     * @param width          the width of the layout
     * @param height         the height of the layout
     * @param start          inset at the start of the side
     * @param end            inset at the end of the side
     * @param packStart      true to measure from the start of the side, false to return the
     *                       position measured back from the end of the side
     * @param target_spacing out vector receiving (gap, compressionFactor)
     */
    public final float computeSidePosition(
            final int side,
            final float width,
            final float height,
            final float start,
            final float end,
            final boolean packStart,
            final Vector2 target_spacing
    ) {
        // layout() also passes side + 1 and side + 3 for neighbouring sides, so the index is
        // reduced modulo 4.
        final int s = side % 4;
        // top or bottom: size along X, left or right: size along Y
        final boolean horizontal = (s & 1) == 0;
        final float available = (horizontal ? width : height) - start - end;
        // Gaps go before, between and after the decks, hence count + 1. Example: available 1000,
        // widths 700, two decks gives a gap of 300 / 3 = 100.
        float gap = (available - sideWidthSums[s]) / (cellCounts[s] + 1);
        float compression;
        // When the gap would fall under minGap, minGap is kept and the decks shrink instead.
        // Example: available 500, widths 700, two decks, minGap 20 gives (500 - 60) / 700 ≈ 0.63.
        if (gap < minGap) {
            compression = (available - (cellCounts[s] + 1) * minGap) / sideWidthSums[s];
            gap = minGap;
        } else {
            compression = 1f;
        }

        // how much do we need to shift to make the cell within the view if we drop the spacing
        float layout_pos = start + gap - Math.min(gap, Math.abs(start - end) / 2f);
        // Measured back from the far end, using minGap for every gap and the compressed widths.
        if (!packStart) {
            final float gapTotal = (cellCounts[s] + 1) * minGap + layout_pos;
            layout_pos = (horizontal ? width : height) - (sideWidthSums[s] * compression + gapTotal);
        }

        // spacing is shared scratch, so the last call wins; layout() computes the side's own
        // values after the neighbour checks.
        target_spacing.x = gap;
        target_spacing.y = compression;
        return layout_pos;
    }

    /**
     * Start inset: the x of the same-index corner on horizontal sides, its y on vertical sides.
     */
    public final float getStartOffset(int side) {
        return (side % 4 & 1) == 0 ? sideOffsets[side % 4].x : sideOffsets[side % 4].y;
    }

    @Override
    public final void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();

        // Reset per-side scratch state from the class-level arrays.
        Arrays.fill(cellCounts, 0);
        Arrays.fill(sideWidthSums, 0f);
        Arrays.fill(sideMaxHeights, 0f);

        // Pre-compute (count, sum of preferred widths, max height) for each side.
        for (int s = 0; s < deckModel.seats.size; s++) {
            Actor d = deckActors[s];
            final Layout decks = (Layout) d;
            int side = deckModel.sideOf(s);
            cellCounts[side]++;
            sideWidthSums[side] += decks.getPrefWidth();
            sideMaxHeights[side] = Math.max(sideMaxHeights[side], decks.getPrefHeight());
        }
        // These are band thicknesses: y is the bottom band, height bottom plus top; x is the left
        // band, width left plus right.
        bounds.height = (bounds.y = sideMaxHeights[0]) + sideMaxHeights[2];
        bounds.width = (bounds.x = sideMaxHeights[3]) + sideMaxHeights[1];
        for (int side = 0; side < 4; side = side + 1) {
            float start = getStartOffset(side);
            float end = getEndOffset(side);
            // On the longer sides, widen an inset to the neighbouring side's height when that
            // neighbour's decks would reach into this side's band.
            boolean needsExtrapolation = w < h ? ((side & 1) != 0) : ((side & 1) != 1);
            final float my_corner_height = sideMaxHeights[side % 4];
            final float before_corner_height = sideMaxHeights[(side + 3) % 4];
            final float after_corner_height = sideMaxHeights[(side + 1) % 4];
            if (needsExtrapolation) {
                // The previous side is packed from its start; if its first deck lies inside this
                // side's band, this start inset grows to that side's band thickness.
                if (start < before_corner_height
                        && computeSidePosition(
                        side + 3, w, h,
                        getStartOffset(side + 3), getEndOffset(side + 3),
                        true, spacing) < my_corner_height
                ) {
                    start = before_corner_height;
                }
                if (end < after_corner_height
                        && computeSidePosition(
                        side + 1, w, h,
                        getStartOffset(side + 1), getEndOffset(side + 1),
                        false, spacing) < my_corner_height
                ) {
                    end = after_corner_height;
                }
            }
            // Computed last so spacing holds this side's gap and compression for the loop below.
            float position_along_line = computeSidePosition(
                    side, w, h,
                    start, end,
                    true,
                    spacing
            );
            for (int rank = 0; rank < cellCounts[side]; rank++) {
                // Locate the seat on this side by rank.
                int seat_idx = -1;
                for (int s = 0; s < deckModel.seats.size && s < getChildren().size; s++) {
                    if (deckModel.sideOf(s) == side && deckModel.rankOnSide(s) == rank) {
                        seat_idx = s;
                        break;
                    }
                }
                if (seat_idx < 0) {
                    continue;
                }
                final Actor d = deckActors[seat_idx];
                d.setVisible(true);
                // Each deck turns about its origin so it lies inward from its edge, which is why
                // top and left count positions back from w and h.
                d.setRotation(90 * side);
                if (d instanceof Group) {
                    ((Group) d).setTransform(d.getRotation() != 0f);
                }
                final Layout decks = (Layout) d;
                // narrowed by the side's compression factor
                d.setWidth(decks.getPrefWidth() * spacing.y);
                d.setHeight(decks.getPrefHeight());

                float hidden = 0f;
                if (showHiddenGap) {
                    boolean should_render = deckModel.getSeat(seat_idx).isHuman();
                    if (!should_render) {
                        // Decks of seats not shown are pushed 1.5 deck heights outward, past the
                        // edge.
                        hidden = 1.5f * d.getHeight();
                    }
                }

                switch (side % 4) {
                    case 1: // right
                        d.setPosition(hidden + w, position_along_line);
                        break;
                    case 2: // top
                        d.setPosition(w - position_along_line, hidden + h);
                        break;
                    case 3: // left
                        d.setPosition(0 - hidden, h - position_along_line);
                        break;
                    case 0: // bottom
                        d.setPosition(position_along_line, 0 - hidden);
                        break;
                }
                // Advance by the compressed width plus the side's gap.
                position_along_line += d.getWidth() + spacing.x;
            }
        }

        // Shown decks are laid flat along the bottom, overriding the rotated placement above.
        // Narrower decks are centred: space 800, width 600, start 20 gives x = 120. The bounds
        // take the height of the last shown deck; x and width stay 0.
        if (showHiddenGap) {
            // the bounds then only cover the decks laid out at the bottom
            bounds.y = 0;
            bounds.height = 0;
            bounds.x = 0;
            bounds.width = 0;
            for (int i = 0; i < deckModel.seats.size; i++) {
                final Actor d = deckActors[i];
                if (d == null) continue;
                final Layout decks = (Layout) d;
                boolean should_render = deckModel.getSeat(i).isHuman();
                if (should_render) {
                    d.setRotation(0f);
                    float mw = w - getStartOffset(0) - getEndOffset(0);
                    float pw = decks.getPrefWidth();
                    if (pw < mw) {
                        d.setWidth(pw);
                        d.setX(((mw - pw) * 0.5f) + getStartOffset(0));
                    } else {
                        d.setWidth(mw);
                        d.setX(getStartOffset(0));
                    }
                    float ph = decks.getPrefHeight();
                    d.setHeight(ph);
                    d.setY(0f);
                    bounds.y = ph;
                    bounds.height = ph;
                    if (d instanceof Group) ((Group) d).setTransform(d.getRotation() != 0f);
                }
            }
        }
    }

    /**
     * Returns the inset at the end of {@code side}, taken from the next corner.
     */
    public final float getEndOffset(int side) {
        // End inset: the next corner's x on horizontal sides, its y on vertical sides.
        return ((side % 4 & 1) == 0)
                ? sideOffsets[(side % 4 + 1) % 4].x
                : sideOffsets[(side % 4 + 1) % 4].y;
    }

    /**
     * Sets the inset of one corner.
     *
     * @param x    the horizontal extent of the inset
     * @param y    the vertical extent of the inset
     * @param side the corner index
     * @return true if the inset changed
     */
    public final boolean setSideOffset(float x, float y, int side) {
        Vector2 o = sideOffsets[side];
        // Relayout is requested only on a real change, so repeating the same values costs nothing.
        // side must be 0 to 3.
        boolean ret = o.x != x || o.y != y;
        o.x = x;
        o.y = y;
        if (ret) {
            invalidate();
        }
        return ret;
    }
}
