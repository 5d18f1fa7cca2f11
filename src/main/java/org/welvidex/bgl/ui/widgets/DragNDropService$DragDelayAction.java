/*
 * Runs every frame during a drag and, when the visible drag group moves, makes its children trail
 * behind it in a staggered line. It also ticks the children of drag groups that are not on a
 * stage. The first frame with a visible group only records that group's position, and later frames
 * measure movement against it. act always returns false, so the action never finishes by itself.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

class DragNDropService$DragDelayAction extends Action {

    public final DragNDropService service;
    public final DragAndDrop.Payload pair;
    public float lastX, lastY;
    public boolean first = true;

    public DragNDropService$DragDelayAction(DragNDropService service, DragAndDrop.Payload pair)
    {
        this.service = service;
        this.pair = pair;
    }

    @Override
    public final boolean act(float delta)
    {
        // Find the elected widget of the drag pair
        Actor elected = null;
        if(pair.getValidDragActor().getParent() != null) elected = pair.getValidDragActor();
        // When both drag actors have a parent, the invalid one wins because it is checked last.
        if(pair.getInvalidDragActor().getParent() != null) elected = pair.getInvalidDragActor();

        if(elected != null) {
            if(first) {
                lastX = elected.getX();
                lastY = elected.getY();
                first = false;
            } else {
                float x = elected.getX();
                float y = elected.getY();
                float dx = x - lastX;
                float dy = y - lastY;

                DragNDropService s = service;
                if(s.stagger > 0 && (dx != 0 || dy != 0)) {
                    for(int i = 0; i < 2; i++) {
                        Group p = (Group) (i == 0 ? pair.getValidDragActor() : pair.getInvalidDragActor());

                        float stagger = s.stagger;

                        // each child is moved opposite to dx/dy and animated to the initial position
                        float fake = -stagger * 0.5f;
                        for(int c = 1; c < p.getChildren().size; c++) {
                            fake += s.stagger;
                            Actor child = p.getChildren().get(c);

                            // A pawn whose timeline has an entry sharing any bit of 7 is left
                            // where it is.
                            if(!(child instanceof PawnActor && (((PawnActor) child).getTimeLine().hasFlag(7)))) {
                                child.moveBy(-dx, -dy);
                                child.addAction(Actions.delay(fake, Actions.moveBy(dx, dy, stagger, Interpolation.linear)));
                            }
                        }
                    }
                }
                lastX = x;
                lastY = y;
            }

            // Manual update of drag widgets which are not part of the stage
            for(int i = 0; i < 2; i++) {
                Group p = (Group) (i == 0 ? pair.getValidDragActor() : pair.getInvalidDragActor());
                // Groups with a parent are already ticked by the stage, so only the children of
                // detached groups are acted here.
                if(p.getParent() == null) {
                    for(int c = 0; c < p.getChildren().size; c++) {
                        Actor a = p.getChildren().get(c);
                        a.act(delta);
                    }
                }
            }
        }
        return false;
    }

}
