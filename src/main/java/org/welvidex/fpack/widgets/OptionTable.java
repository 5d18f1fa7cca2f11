/*
 * A Table that adds only two public boolean flags for callers to read and set.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class OptionTable extends Table {

    public OptionTable() {
    }

    public OptionTable(Skin skin) {
        super(skin);
    }

    public boolean selectedFlag, activeFlag;
}
