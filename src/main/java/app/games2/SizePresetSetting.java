package app.games2;

import app.games.MinesweeperRules;
import org.welvidex.fpack.widgets.IntSetting;

/**
 * Maps a preset index to the width, height and mine-count options. The index must be valid for the
 * owner's parallel arrays.
 */
public final class SizePresetSetting implements IntSetting {
    public final MinesweeperGame owner;

    public SizePresetSetting(MinesweeperGame gameFactory) {
        owner = gameFactory;
    }

    @Override
    public final void setValue(int value) {
        ((MinesweeperRules) owner.gameDef).setIntOption(owner.widths[value], "width");
        ((MinesweeperRules) owner.gameDef).setIntOption(owner.heights[value], "height");
        ((MinesweeperRules) owner.gameDef).setIntOption(owner.mineCounts[value], "n.mines");
    }

    @Override
    public final int get() {
        int w = ((MinesweeperRules) owner.gameDef).getIntOption("width");
        int h = ((MinesweeperRules) owner.gameDef).getIntOption("height");
        int m = ((MinesweeperRules) owner.gameDef).getIntOption("n.mines");
        // Returns the first preset whose three values all match. A custom combination makes this
        // getter write preset 0 as a side effect.
        for (int i = 0; i < owner.widths.length; i++) {
            if (w == owner.widths[i] && h == owner.heights[i] && m == owner.mineCounts[i])
                return i;
        }
        // No match found, set to beginner
        setValue(0);
        return 0;
    }
}
