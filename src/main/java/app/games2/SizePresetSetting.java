/*
 * Maps a preset index to the minesweeper width, height and n.mines game variables and back, using
 * the parallel arrays of the owning factory.
 */
package app.games2;

import org.welvidex.fpack.widgets.IntSetting;

public final class SizePresetSetting implements IntSetting {
    public final MinesweeperGame owner;

    public SizePresetSetting(MinesweeperGame gameFactory) {
        owner = gameFactory;
    }

    @Override
    public final void setValue(int value) {
        // value must be 0, 1 or 2; any other value throws on the array access.
        owner.gameDef.setVariable(owner.widths[value], "width");
        owner.gameDef.setVariable(owner.heights[value], "height");
        owner.gameDef.setVariable(owner.mineCounts[value], "n.mines");
    }

    @Override
    public final int get() {
        int w = owner.gameDef.lookupVariable("width");
        int h = owner.gameDef.lookupVariable("height");
        int m = owner.gameDef.lookupVariable("n.mines");
        // Example: width 16, height 16 and 40 mines return 1. Because the fallback calls setValue,
        // get can write the variables.
        for (int i = 0; i < owner.widths.length; i++) {
            if (w == owner.widths[i] && h == owner.heights[i] && m == owner.mineCounts[i])
                return i;
        }
        // No match found, set to beginner
        setValue(0);
        return 0;
    }
}
