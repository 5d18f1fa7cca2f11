/*
 * A ToggleOption bound to the "left.handed" key and a BooleanSetting, which also invalidates its
 * layout hierarchy on every checked-state change so its parents lay out again.
 */
package app.carousel;

import app.game2.GameScreen;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.BooleanSetting;

public final class LeftHandedToggle extends ToggleOption {
    public LeftHandedToggle(GameScreen game, BooleanSetting value) {
        super(game, "left.handed", value);
    }

    @Override
    public final void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        invalidateHierarchy();
    }
}
