/*
 * Adds one centered row to a table: the translated label for labelKey and the boolean option named
 * by key. Both go through the bundle message "boolean.yes.no", which receives the label text and
 * the option as 0 or 1.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import app.font.PixelSnapLabel;

public final class BooleanRow implements TableFiller {
    public final MessageTableBuilder context;
    public final String key;
    public final String labelKey;

    public BooleanRow(MessageTableBuilder context, String key, String labelKey) {
        this.context = context;
        this.key = key;
        this.labelKey = labelKey;
    }

    @Override
    public final void fill(Table table) {
        MessageTableBuilder messageTableBuilder = this.context;
        String str = messageTableBuilder.bundle.get(this.labelKey);
        // An option that is not stored reads as false, so it is passed as 0.
        int i = messageTableBuilder.setup.options.getBoolean(this.key, false) ? 1 : 0;
        I18NBundle bundle = messageTableBuilder.bundle;
        // expand() gives the cell spare room and row() closes the row, so the next filler starts
        // on a new line.
        table.add(new PixelSnapLabel(bundle.format("boolean.yes.no", str, Integer.valueOf(i)), messageTableBuilder.skin)).center().expand().row();
    }
}
