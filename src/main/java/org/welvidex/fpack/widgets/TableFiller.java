/*
 * Adds content to a given table; BooleanRow and TextLabelRow each append one centered row.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public interface TableFiller {
    void fill(Table table);
}
