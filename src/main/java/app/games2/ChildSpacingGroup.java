/*
 * WidgetGroup whose sizing and child layout depend on an int mode. Mode 0 keeps the superclass
 * sizes and places children in a row, leftward from the right edge, 16 units apart. Mode 1 reports
 * zero minimum and a 300 by 400 preferred size, then scales each child to 90% of the group. For
 * any other mode, sizing falls back to the superclass and layout takes the mode 1 branch.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

public final class ChildSpacingGroup extends WidgetGroup {
    // 0 lines children up from the right edge; 1 gives a fixed size and scales children to fit.
    public final int mode;

    public ChildSpacingGroup(int mode) {
        this.mode = mode;
    }

    @Override
    public final float getMinWidth() {
        switch (mode) {
            case 1:
                // A zero minimum lets a parent shrink this group freely in mode 1.
                return 0;
        }
        return super.getMinWidth();
    }

    @Override
    public final float getMinHeight() {
        switch (mode) {
            case 1:
                return 0;
        }
        return super.getMinHeight();
    }

    @Override
    public final float getPrefWidth() {
        switch (mode) {
            case 1:
                return 300;
        }
        return super.getPrefWidth();
    }

    @Override
    public final float getPrefHeight() {
        switch (mode) {
            case 1:
                return 400;
        }
        return super.getPrefHeight();
    }

    @Override
    public final void layout() {
        switch (mode) {
            case 0: {
                super.layout();
                for (int i = 0, n = getChildren().size; i < n; i++) {
                    // Children keep their own size; with width 100, child 0 goes to x 84 and child
                    // 1 to x 68, both at y 0.
                    getChildren().get(i).setPosition(getWidth() - 16 * (i + 1), 0);
                }
                break;
            }
            case 1:
            // Any mode other than 0 also lands here.
            default: {
                float width = getWidth();
                float height = getHeight();

                final Array<Actor> actors = getChildren();
                for (int i = 0, n = actors.size; i < n; i++) {
                    final Actor actor = actors.get(i);
                    // Only size is set: a 300 by 400 group gives each child 270 by 360, and
                    // positions stay unchanged.
                    actor.setSize(width * 0.9f, height * 0.9f);
                }

                break;
            }
        }
    }
}
