/*
 * Click listener on an EndOfGameWidget that maps its index to a finishGame code, always passing
 * true. Index 0 sends 2, 1 sends 1 and 2 sends 3. Any other index acts as a background click and
 * finishes with 0 only when the click target is a ModalBackground with no ScrollPane among its
 * ancestors.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class TabClickListener extends ClickListener {

    public final int index;
    public final EndOfGameWidget owner;

    public TabClickListener(EndOfGameWidget endOfGameWidget, int i) {
        super();
        this.index = i;
        this.owner = endOfGameWidget;
    }

    public final void clicked(InputEvent inputEvent, float x, float y) {
        switch (this.index) {
            case 0:
                EndOfGameWidget.finishGame(this.owner, 2, true);
                return;
            case 1:
                EndOfGameWidget.finishGame(this.owner, 1, true);
                return;
            case 2:
                EndOfGameWidget.finishGame(this.owner, 3, true);
                return;
            default:
                Actor actor = inputEvent.getTarget();
                if (actor instanceof ModalBackground) {
                    // ignore clicks that land inside a scroll pane
                    while (actor != null) {
                        // The walk starts at the target itself and climbs parent by parent to the
                        // root, and the first ScrollPane found cancels the close.
                        if (actor instanceof ScrollPane) {
                            return;
                        }
                        actor = actor.getParent();
                    }
                    EndOfGameWidget.finishGame(this.owner, 0, true);
                    return;
                }
                // Targets that are not a ModalBackground are ignored.
                return;
        }
    }
}
