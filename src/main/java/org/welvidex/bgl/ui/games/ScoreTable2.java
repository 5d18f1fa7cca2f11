/*
 * Shows Zanzibar scores in a table laid out as one row per seat (orientation 0) or one column per
 * seat (orientation 1). rebuild adds cells in a fixed order: an ItemWidget, a ScoreRowTable of
 * dice, then value labels, and getCell maps a seat and column onto that flat cell list for either
 * orientation. draw paints a highlighted or dimmed strip per seat, the icon and dice cells, grid
 * lines, and then the labels with the owner's font shader. The static refreshRows reads dice,
 * points and projected scores from the world into those cells, so it relies on the layout rebuild
 * made.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import app.game.SlotGroup;
import org.welvidex.bgl.ui.widgets.ItemWidget;

/**
 * Shows the Zanzibar scoring box table
 */
public final class ScoreTable2 extends Table {

    public final ZanzibarWidget owner;
    public final int orientation; // 0: HORIZONTAL 1:VERTICAL
    public final int typeCount;
    public int visibleRows;

    public ScoreTable2(ZanzibarWidget owner, int orientation, int visibleRows) {
        super();
        this.orientation = orientation;
        this.owner = owner;
        // Seat count is captured once here and used by rebuild and draw to size and walk the
        // cells.
        this.typeCount = owner.world.setup.seats.size;
        setTransform(true);
        // Disabled so the table never takes input.
        setTouchable(Touchable.disabled);
        rebuild(visibleRows);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Validated first so the row and column sizes used below are current.
        validate();
        applyTransform(batch, computeTransform());

        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        // Lowest set bit of activeMask picks the highlighted row or column; -100 matches no index when
        // the mask is zero or negative.
        var highlighted = owner.world.activeMask > 0 ? Integer.numberOfTrailingZeros(owner.world.activeMask) : -100;
        if (orientation == 0) { // horiontal
            float ys = getHeight();
            for (int j = 0; j < getRows(); j++) {
                // Table rows run top to bottom while y runs upward, so ys starts at the top and
                // steps down before each strip.
                ys -= getRowHeight(j);
                if (j == highlighted) {
                    var indicatorDrawable = owner.highlightIndicator;
                    indicatorDrawable.draw(batch, 0, ys, getWidth(), getRowHeight(j));
                } else {
                    var indicatorDrawable = owner.dimmedIndicator;
                    indicatorDrawable.draw(batch, 0, ys, getWidth(), getRowHeight(j));
                }
            }
        } else {
            float xs = 0;
            for (int j = 0; j < getColumns(); j++) {
                if (j == highlighted) {
                    var indicatorDrawable = owner.highlightIndicator;
                    indicatorDrawable.draw(batch, xs, 0, getColumnWidth(j), getHeight());
                } else {
                    var indicatorDrawable = owner.dimmedIndicator;
                    indicatorDrawable.draw(batch, xs, 0, getColumnWidth(j), getHeight());
                }
                xs += getColumnWidth(j);
            }
        }


        // Hide number cards
        for (int j = 0; j < getChildren().size; j++) {
            getChildren().get(j).setVisible(false);
        }

        for (int i = 0; i < typeCount; i++) {
            getCell(i, 0).getActor().setVisible(true);
            getCell(i, 1).getActor().setVisible(true);
        }

        drawChildren(batch, parentAlpha);

        // Draw grid
        var backup = batch.getShader();
        batch.setShader(owner.fontShader);

        for (int i = 0; i < getChildren().size; i++) {
            getChildren().get(i).setVisible(!getChildren().get(i).isVisible());
        }

        float b = 1f;
        if (getStage() != null) {
            var scale = getStage().getViewport().getScreenWidth() / getStage().getViewport().getWorldWidth();
            var actualScale = ZanzibarWidget.getTotalScaleX(this) * scale;

            // Line thickness in world units is 1.25 screen pixels but at least 3; at a total scale
            // of 0.25 it is 1.25 / 0.25 = 5, and at scale 2 it is 3.
            b = actualScale > 0 ? Math.max(1.25f / actualScale, 3f) : 1f;
        }
        // Starting at -b / 2 centers each line on a boundary; only interior boundaries get a line.
        float xs = -b / 2;
        for (int j = 0; j < getColumns() - 1; j++) {
            xs += getColumnWidth(j);
            owner.spriteFactory.draw(batch, xs, 0, b, getHeight());
        }
        float ys = getHeight() - b / 2;
        for (int i = 0; i < getRows() - 1; i++) {
            ys -= getRowHeight(i);
            owner.spriteFactory.draw(batch, 0, ys, getWidth(), b);
        }

        // Show number cards
        drawChildren(batch, parentAlpha);
        batch.setShader(backup);
        resetTransform(batch);
    }

    /**
     * Horizontal rows hold 3 cells per seat, so seat 2 column 1 is cell 7; vertical rows hold one
     * cell per seat, so with 4 seats seat 2 column 1 is cell 6.
     */
    public final Cell getCell(int index, int col) {
        if (orientation == 0) {
            return getCells().get(3 * index + col);
        } else {
            return getCells().get(owner.world.setup.seats.size * col + index);
        }
    }

    public final void rebuild(int visibleRows) {
        // Clears all children, so every cell actor is recreated and refreshRows must run again to
        // fill them.
        clear();
        this.visibleRows = visibleRows;

        if (orientation == 0) { // horiontal
            for (int i = 0; i < typeCount; i++) {
                Actor actor = new ItemWidget(owner, (Actor) null, (Label) null, (Drawable) null, (Label.LabelStyle) null);
                Cell<Actor> actorCell = add(actor).size(64, 64).center();
                ((ItemWidget) actorCell.getActor()).setIndex(i);

                actor = new ScoreRowTable(owner, i);
                add(actor).size(64, 64).center();

                Label label = new Label("-", owner.rollLabelStyle);
                Cell<Label> labelCell = add(label).size(64, 64).center();
                labelCell.getActor().setAlignment(Align.center);
                row();
            }
        } else if (orientation == 1) { // vertical
            for (int i = 0; i < typeCount; i++) {
                Actor actor = new ItemWidget(owner, (Actor) null, (Label) null, (Drawable) null, (Label.LabelStyle) null);
                Cell<Actor> actorCell = add(actor).size(64, 64).center();
                ((ItemWidget) actorCell.getActor()).setIndex(i);
            }
            row();
            for (int i = 0; i < typeCount; i++) {
                Actor actor = new ScoreRowTable(owner, i);
                add(actor).size(64, 64).center();
            }
            row();
            // Each visible row adds one label per seat; refreshRows fills row index 2 as the
            // current value and, with more than two rows, 3 and 4 as delta and total.
            for (int j = 0; j < visibleRows; j++) {
                for (int i = 0; i < typeCount; i++) {
                    Label label = new Label("-", owner.rollLabelStyle);
                    Cell<Label> labelCell = add(label).size(64, 64).center();
                    labelCell.getActor().setAlignment(Align.center);
                }
                row();
            }
        }
        pack();
    }

    /**
     * Run after rebuild or after world changes; each seat's ScoreRowTable must have three dice
     * images followed by a Label.
     */
    public static void refreshRows(ScoreTable2 st) {
        for (int i = 0; i < st.owner.world.setup.seats.size; i++) {
            ScoreRowTable t = (ScoreRowTable) st.getCell(i, 1).getActor();
            int type = t.index;
            int sum = 0;
            for (int j = 0; j < 3; j++) {
                int val = t.owner.world.getCardField(type, j);
                Image img = (Image) t.getChildren().get(j);
                // A field of 0 means no die; otherwise value - 1 indexes diceIcons, and sum counts
                // the filled slots.
                if (val == 0) {
                    img.setDrawable(null);
                } else {
                    val--;
                    img.setDrawable(t.owner.diceIcons[val]);
                    sum++;
                }
            }
            if (sum == 3) {
                int value = t.owner.world.actionCost(t.owner.world.getCardField(type, 0),
                        t.owner.world.getCardField(type, 1), t.owner.world.getCardField(type, 2));
                // Points sit above the low 10 bits of actionCost; a cost of 3077 gives 3077 >> 10
                // = 3.
                int points = (value >> 10);
                ((Label) t.getChildren().get(3)).setText(Integer.toString(points));
            } else {
                ((Label) t.getChildren().get(3)).setText("-");
                // With exactly one filled slot, child 0's drawable is moved into child 1 and child
                // 0 is cleared.
                if (sum == 1) {
                    ((Image) t.getChildren().get(1)).setDrawable(((Image) t.getChildren().get(0)).getDrawable());
                    ((Image) t.getChildren().get(0)).setDrawable(null);
                }
            }

            // One visible row shows the current value; more than two in the vertical layout also
            // show the projected delta and total.
            if (st.visibleRows > 0) {
                int value = st.owner.world.getValueModule().getValue(i);
                Label label = (Label) st.getCell(i, 2).getActor();
                // A value of 0 is shown as "-" rather than a number.
                label.setText(value == 0 ? "-" : Integer.toString(value));
            }
            if (st.visibleRows > 2 && st.orientation == 1) {
                int value = st.owner.world.getValueModule().getValue(i);

                int maxScoreDelta = 0;

                int mi = st.owner.world.findMinScoreColumn();
                int ma = st.owner.world.findMaxScoreColumn();
                int mode = st.owner.world.getMode();
                // Mode 0 shows no delta. Mode 1 credits only the seat at the minimum column with
                // the gain for sumPlayable. Other modes move the gain for the maximum column's
                // scorer value from that seat to the minimum seat, e.g. +12 for the minimum seat
                // and -12 for the maximum.
                if (mode == 0) {
                    maxScoreDelta = 0;
                } else if (mode == 1) {
                    if (mi != -1 && i == mi) {
                        final int effectivePlayable = st.owner.world.sumPlayable();
                        maxScoreDelta = st.owner.world.maxScoreGain(effectivePlayable);
                    }
                } else {
                    if (mi == -1 || ma == -1) {
                        maxScoreDelta = 0;
                    } else {
                        SlotGroup slotGroup = st.owner.world.scorer;
                        if (i == mi) {
                            maxScoreDelta = st.owner.world.maxScoreGain(slotGroup.getValue(ma));
                        } else if (i == ma) {
                            maxScoreDelta = -st.owner.world.maxScoreGain(slotGroup.getValue(ma));
                        }
                    }
                }

                Label label = (Label) st.getCell(i, 3).getActor();
                if (maxScoreDelta == 0) {
                    label.setText("-");
                } else {
                    // Negative numbers already carry their minus sign; positive ones get an
                    // explicit plus.
                    if (maxScoreDelta < 0) {
                        label.setText(Integer.toString(maxScoreDelta));
                    } else {
                        label.setText("+" + maxScoreDelta);
                    }
                }
                label = (Label) st.getCell(i, 4).getActor();
                // The last label is the projected total, current value plus delta, again "-" when
                // it is 0.
                value += maxScoreDelta;
                label.setText(value == 0 ? "-" : Integer.toString(value));
            }
        }
    }
}
