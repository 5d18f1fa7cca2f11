package app.carousel;

import org.welvidex.fpack.widgets.BooleanSetting;

import app.game2.GameSettings;

/** The left-handed option of the settings panel (kind 5 of the HandedToggle merge, un-merged). */
public final class LeftHandedSetting implements BooleanSetting {
    public final GameSettings settings;

    public LeftHandedSetting(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setValue(boolean value) {
        settings.leftHanded = value;
    }

    @Override
    public boolean get() {
        return settings.leftHanded;
    }
}
