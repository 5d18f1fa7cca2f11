package app.games2;

import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanSetting;

/**
 * The left-handed option of a game's settings panel, over the app settings' leftHanded flag. The
 * kind tells which factory's panel holds it (0 and 1 GameFactory, 2 minesweeper, 3 pyramid, 4 sudoku).
 */
public final class HandedToggle implements BooleanSetting {
    public final GameScreenFactory factory;
    public final int kind;

    public HandedToggle(GameScreenFactory factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    public void setValue(boolean value) {
        factory.context.settings.leftHanded = value;
    }

    @Override
    public boolean get() {
        return factory.context.settings.leftHanded;
    }
}
