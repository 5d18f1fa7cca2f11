/*
 * Shared ChangeListener whose switching_field picks the widget group it serves. For 0 it turns a
 * CarouselWidget's slider value into a snap target on the carousel's scroll panel. For 1 it copies
 * a checked LockableToggleButton's index into its state, and for any other value it does the same
 * for a LockableImageButton. The group passed in must be the type the chosen case casts to, or the
 * cast throws ClassCastException.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.utils.Array;
import org.welvidex.fpack.widgets.LockableImageButton;
import org.welvidex.fpack.widgets.LockableToggleButton;

public final class ChangeHandler extends ChangeListener {
    public final int switching_field;
    public final WidgetGroup group;

    public ChangeHandler(WidgetGroup widgetGroup, int i) {
        this.switching_field = i;
        this.group = widgetGroup;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        switch (this.switching_field) {
            case 0:
                CarouselWidget carouselWidget = (CarouselWidget) this.group;
                // Changes are dropped while initialized is set (the slider is being set from the carousel).
                if (!carouselWidget.initialized) {
                    CoverFlowPanel scroll = carouselWidget.scroll;
                    // The value is truncated to an int, so a slider at 2.7 picks the same cell as
                    // 2.
                    int remaining = (int) carouselWidget.slider.getValue();
                    Array cells = ((Table) scroll.getActor()).getCells();
                    // the slider value selects the n-th cell that holds an actor
                    int index = 0;
                    Actor target;
                    // Cells without an actor are skipped without counting: for remaining 1 and
                    // cells [A, empty, B], A brings it to 0, the empty cell is passed, and B
                    // brings it to -1 and is chosen. A value past the last actor leaves target
                    // null.
                    while (true) {
                        if (index >= cells.size) {
                            target = null;
                            break;
                        }
                        target = ((Cell) cells.get(index)).getActor();
                        if (target != null && --remaining < 0) {
                            break;
                        }
                        index++;
                    }
                    scroll.snapTarget = target;
                    return;
                }
                return;
            case 1:
                LockableToggleButton lockableToggleButton = (LockableToggleButton) this.group;
                // Only a check writes the state; unchecking leaves it as it was.
                if (lockableToggleButton.isChecked()) {
                    lockableToggleButton.state.setValue(lockableToggleButton.index);
                    return;
                }
                return;
            default:
                LockableImageButton lockableImageButton = (LockableImageButton) this.group;
                if (lockableImageButton.isChecked()) {
                    lockableImageButton.state.setValue(lockableImageButton.index);
                    return;
                }
                return;
        }
    }
}
