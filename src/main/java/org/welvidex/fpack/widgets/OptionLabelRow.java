/*
 * Adds a single centered label row whose text comes from the bundle key that labels maps to the
 * integer option stored under key. The labels map starts empty here.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

import app.font.PixelSnapLabel;

public final class OptionLabelRow implements TableFiller {

    public final MessageTableBuilder builder;
    public final IntMap labels;
    public final String key;

    public OptionLabelRow(MessageTableBuilder builder, String key) {
        this.builder = builder;
        this.labels = new IntMap();
        this.key = key;
    }

    @Override
    public final void fill(Table table) {
        var messageTableBuilder = this.builder;
        int value = messageTableBuilder.setup.options.getInt(0, this.key);
        String text = (String) this.labels.get(value);
        // Values with no entry in labels add no row. If labels is {1: some key}, option 1 adds a
        // row and option 2 adds nothing.
        if (text != null) {
            var pxx = new PixelSnapLabel(messageTableBuilder.bundle.get(text), messageTableBuilder.skin);
            table.add(pxx).center().expand().row();
        }
    }
}
