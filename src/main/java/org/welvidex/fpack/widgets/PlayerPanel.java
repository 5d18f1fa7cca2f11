/*
 * Builds one seat row per table side (0 to 3) that has seats. Each row is a TileRowTable wrapped
 * in a rotated InvalidatingTable, and an OverlayGroup is added on top; the panel then attaches
 * itself to the host. Every act pushes the host's ready flags to each row as its thinking mask.
 * While needsLayout is set, act measures the first row and passes the resulting per-side insets to
 * host.layout under slot 3. setMask forwards the active-seat mask to every row and to the
 * overlay's slot. The constructor registers a GameActionTask on the world and wraps the same task
 * in a GameUpdateTask on the host.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.fpack.games.GameActionTask;
import org.welvidex.fpack.games.GameUpdateTask;
import app.game2.GameScreen;

/**
 * Holds a row of seat labels for each occupied side of the table, plus an overlay.
 */
public final class PlayerPanel extends WidgetGroup {
    /**
     * The layout bounds.
     */
    public final Rectangle bounds = new Rectangle();
    public final GameScreen context;
    public final Array seats;
    public final AnimatedGroup host;
    /**
     * Last mask passed to setMask. It starts at 0, so an initial setMask(0) returns before
     * touching the rows.
     */
    public int mask;
    public OverlayGroup centerView;
    public boolean showMarkers;
    public boolean thinkingOn;
    /**
     * Set true in the constructor and cleared after the first pass through act. Nothing in this
     * class sets it again.
     */
    public boolean needsLayout;
    /**
     * Last inset reported. A new measurement equal to it skips setViewBounds.
     */
    public float lastHeight;

    public PlayerPanel(GameScreen context, AnimatedGroup host) {
        this.showMarkers = true;
        this.thinkingOn = true;
        this.needsLayout = true;
        this.lastHeight = 0f;
        this.host = host;
        this.context = context;
        setName("PlayerPanel");
        setFillParent(true);
        // Bit i is set when side i has seats. For example, seats on sides 0 and 2 give 0b0101 = 5.
        int sideMask = 0;
        for (int i = 0; i < 4; i++) {
            if (host.world.spec.countSeatsOnSide(i) > 0) {
                sideMask |= 1 << i;
            }
        }
        // One seat row per occupied side, rotated to face that side.
        seats = new Array();
        for (int tableIdx = 0; tableIdx < 4; tableIdx++) {
            if ((sideMask & (1 << tableIdx)) != 0) {
                TileRowTable table = new TileRowTable(this, host.world.spec);
                table.setShowBadges(showMarkers);
                table.setShowThinking(thinkingOn);
                InvalidatingTable cell = new InvalidatingTable(this);
                cell.add(table)
                    .expand()
                    .center()
                    .padBottom(4.0f)
                    .bottom();
                // Side 0 stays unrotated, while sides 1, 2 and 3 turn by 90, 180 and 270 degrees.
                // Only rotated cells need transform enabled.
                cell.setRotation(90.0f * tableIdx);
                cell.setTransform(tableIdx > 0);
                addActor(cell);
                seats.add(table);
            }
        }
        setTouchable(Touchable.childrenOnly);
        if (centerView == null) {
            centerView = new OverlayGroup(this.context, host.world.spec);
            addActor(centerView);
        }
        setVisible(true);
        // Runs after the rows and the overlay exist, so both receive the initial mask.
        setMask(host.world.getActiveMask());
        host.addActor(this);
        if (host.world.spec.seats.size == 1) {
            hideSeatMarkers(false);
        }
        // The same task instance is shared by the world listener and the host's GameUpdateTask.
        GameActionTask task = new GameActionTask(this);
        host.world.addListener(task);
        host.addListener2(new GameUpdateTask(3, this, task));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Read every frame. Each row's setThinkingMask returns early when the value has not
        // changed.
        final int updateFlags = ((AnimatedGroup) host).collectReadyFlags();
        for (int j = 0; j < seats.size; j++) {
            TileRowTable table = (TileRowTable) seats.get(j);
            table.setThinkingMask(updateFlags);
        }
        if (needsLayout) {
            if (seats.size != 0) {
                TileRowTable firstSeat = (TileRowTable) seats.first();
                // The preferred height is rounded to two decimals and 8 is added, plus 6 more when
                // badges show. For example, 23.456 becomes 23.46 + 8 = 31.46, or 37.46 with
                // badges.
                float desiredSize = Math.round(100.0f * firstSeat.getPrefHeight()) / 100.0f + 8.0f;
                if (firstSeat.showBadges) {
                    desiredSize += 6;
                }
                if (desiredSize != lastHeight) {
                    lastHeight = desiredSize;
                    float left = 0.0f;
                    float bottom = 0.0f;
                    float right = 0.0f;
                    float top = 0.0f;
                    AnimatedGroup host = (AnimatedGroup) this.host;
                    // Side numbering matches the rotations above: 0 is bottom, 1 is right, 2 is
                    // top, 3 is left.
                    boolean hasBottom = host.world.spec.countSeatsOnSide(0) > 0;
                    boolean hasTop = host.world.spec.countSeatsOnSide(2) > 0;
                    boolean hasLeft = host.world.spec.countSeatsOnSide(3) > 0;
                    boolean hasRight = host.world.spec.countSeatsOnSide(1) > 0;
                    if (hasLeft) {
                        left = desiredSize;
                    }
                    if (hasTop) {
                        top = desiredSize;
                    }
                    if (hasRight) {
                        right = desiredSize;
                    }
                    if (hasBottom) {
                        bottom = desiredSize;
                    }
                    // bounds stores insets rather than a drawable rectangle: x and y are the left
                    // and bottom insets, and width and height are the summed horizontal and
                    // vertical insets. For example, seats only at the bottom and top with size 30
                    // give (0, 30, 0, 60).
                    bounds.x = left;
                    bounds.y = bottom;
                    bounds.width = left + right;
                    bounds.height = bottom + top;
                    host.layout.setViewBounds(3, bounds);
                }
            }
            // Cleared even when there are no seats, so an empty panel never retries.
            needsLayout = false;
        }
    }

    public void setMask(int mask) {
        if (this.mask == mask) {
            return;
        }
        this.mask = mask;
        for (int j = 0; j < seats.size; j++) {
            TileRowTable table = (TileRowTable) seats.get(j);
            table.setActiveMask(mask);
        }
        if ((centerView != null) && (centerView.slot != this.mask)) {
            centerView.slot = this.mask;
        }
    }

    /**
     * key indexes each row's tileLabels. It must be below the seat count, or the array access
     * throws. Every row receives the same text.
     */
    public void setTileText(int key, String text) {
        for (int i = 0; i < seats.size; i++) {
            ((TileRowTable) seats.get(i)).tileLabels[key].setText(text);
        }
    }

    /**
     * Clears showMarkers and makes each row fade out and drop its markers. Nothing in this class
     * sets showMarkers back to true.
     */
    public void hideSeatMarkers(boolean immediate) {
        showMarkers = false;
        for (int j = 0; j < seats.size; j++) {
            TileRowTable table = (TileRowTable) seats.get(j);
            table.setShowBadges(false);
        }
    }
}
