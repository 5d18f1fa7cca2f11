/*
 * Appends the given text unchanged as one label row, using the builder's skin.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.font.PixelSnapLabel;

public final class TextLabelRow implements TableFiller {
    public final MessageTableBuilder context;
    public final String text;

    public TextLabelRow(MessageTableBuilder context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public final void fill(Table table) {
        PixelSnapLabel label = new PixelSnapLabel(this.text, this.context.skin);
        // expand() gives the cell spare space and row() closes it, the same layout BooleanRow
        // uses.
        table.add(label).center().expand().row();
    }
}
