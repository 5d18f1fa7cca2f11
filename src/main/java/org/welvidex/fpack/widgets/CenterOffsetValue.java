/*
 * Returns half the scroll pane's width minus half the width of the first child (mode 0) or the
 * last child (any other mode) of the pane's Table, which is the x offset that centers that child
 * in the pane.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;

public final class CenterOffsetValue extends Value {

    public final SnapScrollPane pane;
    public final int mode;

    public CenterOffsetValue(SnapScrollPane parent, int mode) {
        super();
        this.mode = mode;
        this.pane = parent;
    }

    @Override
    public final float get(Actor context) {
        // Example: a pane 400 wide with a first child 100 wide gives 200 - 50 = 150.
        switch (mode) {
            case 0:
                return pane.getWidth() * 0.5f
                        - ((Actor) ((Table) pane.getActor()).getChildren().first()).getWidth() * 0.5f;
            default:
                Array<Actor> tableChildren = ((Table) pane.getActor()).getChildren();
                return pane.getWidth() * 0.5f - tableChildren.get(tableChildren.size - 1).getWidth() * 0.5f;
        }
    }

}
