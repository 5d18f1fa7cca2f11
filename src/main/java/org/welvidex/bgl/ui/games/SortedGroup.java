/*
 * A group that re-sorts its children by descending y before every draw, so drawing order follows
 * screen height rather than insertion order.
 */
package org.welvidex.bgl.ui.games;

import java.util.Comparator;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public final class SortedGroup extends Group {

    // Higher checkers (farther back on the board) draw first, so nearer ones overlap them.
    public final Comparator<Actor> childComparator = (first, second) -> Float.compare(second.getY(), first.getY());

    public final BackgammonGameScreen owner;

    public SortedGroup(BackgammonGameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        // The sort reorders the real child array each frame, so child indices change for any
        // index-based lookup.
        this.getChildren().sort(this.childComparator);
        super.drawChildren(batch, parentAlpha);
    }
}
