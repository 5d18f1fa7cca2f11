package org.welvidex.bgl.ui.games;

import app.solver.DistanceComparator;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public final class SortedGroup extends Group {

    public final DistanceComparator childComparator = new DistanceComparator(this, 3);

    public final BackgammonGameScreen owner;

    public SortedGroup(BackgammonGameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        // Sorted each frame so draw order tracks the comparator; this reorders the actual child
        // array, not a copy.
        this.getChildren().sort(this.childComparator);
        super.drawChildren(batch, parentAlpha);
    }
}
