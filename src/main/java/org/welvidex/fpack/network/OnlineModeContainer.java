/*
 * Lays out a header, the nearby and online option tables and a cancel button, and rebuilds that
 * layout on every resize.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import unnamed.StyledLabel;

public final class OnlineModeContainer extends Table {

    final StyledLabel labelHeader;
    final Table nearby;
    final Table online;
    final Table cancelButton;

    public OnlineModeContainer(StyledLabel labelHeader, Table nearby, Table online, Table cancelButton) {
        this.labelHeader = labelHeader;
        this.nearby = nearby;
        this.online = online;
        this.cancelButton = cancelButton;
    }

    @Override
    public void sizeChanged() {
        reset();
        // When wider than tall, this builds a four-column grid with nearby and online between two
        // empty expanding spacer cells; otherwise all four stack in one column. In both cases the
        // cancel row's expand(1, 2) gives it twice the vertical weight of the other rows.
        if (getWidth() > getHeight()) {
            add(labelHeader).colspan(4).expand().fill().row();
            add().expand();
            add(nearby).expand();
            add(online).expand();
            add().expand();
            row();
            add(cancelButton).colspan(4).expand(1, 2).center().row();
        } else {
            add(labelHeader).expand(1, 1).fill().row();
            add(nearby).expand().row();
            add(online).expand().row();
            add(cancelButton).expand(1, 2).center().row();
        }
    }
}
