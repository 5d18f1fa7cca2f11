/*
 * Modal score sheet: a titled table with one row per seat (icon, name, spacer) followed by one
 * value cell per key, placed above a controls table. Value cells start empty and are filled later
 * through setValue, which formats an int into the cell for a given player and column. addHeader
 * appends a divider and a centered heading after the rows already present. The same click listener
 * is attached to the controls and to this backdrop.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.PlayerProfile;

public final class ScoreTable extends ModalBackground {

    public final Drawable icon;
    public final Label.LabelStyle labelStyle;
    public final Table table;
    public final PixelSnapLabel[] valueLabels;
    /**
     * One column per key; every full-width row spans columnCount + 3 cells because icon, name and
     * spacer come first.
     */
    public final int columnCount;

    public ScoreTable(GameSetup gamesetup, Drawable bg, Drawable tableBg, Drawable icon, Label.LabelStyle labelStyle, Table controls,
                      ClickListener listener, I18NBundle bundle, String titleKey, String teamKey, String... keys) {
        super(bg);

        this.icon = icon;
        this.labelStyle = labelStyle;
        columnCount = keys.length;
        table = new Table();
        table.setBackground(tableBg);
        table.defaults().pad(4f);

        // Stored row-major: seat i, column j sits at j + i * columnCount, so with 3 columns seat
        // 2, column 1 is index 7.
        valueLabels = new PixelSnapLabel[gamesetup.seats.size * columnCount];

        table.add(new PixelSnapLabel(bundle.get(titleKey), labelStyle)).colspan(columnCount + 3).center().row();
        // A 1 px high strip of the icon drawable, stretched across every column; minWidth 240 sets
        // the sheet's least width.
        table.add(new Image(icon)).colspan(columnCount + 3).minWidth(240).height(1).expandX().fill().row();
        // The team heading spans the three leading cells so the key headings sit over the value
        // columns.
        table.add(new PixelSnapLabel(bundle.get(teamKey), labelStyle)).colspan(3).center();

        for (int i = 0; i < columnCount; i++)
            table.add(new PixelSnapLabel(bundle.get(keys[i]), labelStyle));
        table.row();

        for (int i = 0; i < gamesetup.seats.size; i++) {
            PlayerProfile profile = gamesetup.getSeat(i);
            Image image = new Image(profile.playerIcon(), Scaling.fit);
            PixelSnapLabel label = new PixelSnapLabel(profile.name, labelStyle);
            table.add(image).size(32, 32);
            table.add(label);
            // An empty expanding cell pushes the value columns to the right.
            table.add().expandX();
            for (int j = 0; j < columnCount; j++) {
                valueLabels[j + i * columnCount] = new PixelSnapLabel("", labelStyle);
                table.add(valueLabels[j + i * columnCount]).padLeft(10);
            }
            table.row();
        }

        table.setTouchable(Touchable.enabled);

        Table total = new Table();
        // Both cells get the same expand weight, splitting the space between the score table, kept
        // at the bottom of its half, and the centered controls.
        total.add(table).expand(1, 1).bottom().row();
        total.add(controls).expand(1, 1).center().row();
        total.setFillParent(true);

        addActor(total);
        controls.addListener(listener);
        addListener(listener);
    }

    /**
     * Appends after whatever rows exist, so the heading lands below the seats if they were added
     * first.
     */
    public void addHeader(String v) {
        table.add(new Image(icon)).colspan(columnCount + 3).height(1).expandX().fill().row();
        PixelSnapLabel label = new PixelSnapLabel(v, labelStyle);
        label.setAlignment(Align.center);
        table.add(label).colspan(columnCount + 3).center().row();
    }

    public void setValue(int player, int col, int value, int format) {
        String v;
        // Format 0 prints the number as is, 1 shows "-" for zero, and 2 also prefixes "+" on
        // positives: 5 gives "+5", -3 gives "-3", 0 gives "-". Any other format throws.
        switch (format) {
            case 0:
                v = Integer.toString(value);
                break;

            case 1:
                v = value != 0 ? Integer.toString(value) : "-";
                break;

            case 2:
                v = value != 0 ? (value > 0 ? "+" : "") + Integer.toString(value) : "-";
                break;

            default:
                throw new GdxRuntimeException("Unsupported format " + format);
        }
        // Player must be below the seat count and col below columnCount; an index past the array
        // throws ArrayIndexOutOfBoundsException.
        valueLabels[col + player * columnCount].setText(v);
    }


}
