/*
 * Backs the Sudoku size toggles as an IntSetting. setValue stores the size under "size" in the
 * game definition and keeps the "sudoku.level" page in step with it: size 2 removes the page, and
 * size 3 builds it if it is absent. get reads the stored size back from the same definition.
 */
package app.games2;

import app.games.SudokuLevelScreen;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.IntSetting;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

public final class SudokuSizeListener implements IntSetting {

    public final SudokuGame game;
    public final PlayerSelectPanel panel;

    public SudokuSizeListener(SudokuGame _game, PlayerSelectPanel _panel) {
        game = _game;
        panel = _panel;
    }

    @Override
    public void setValue(int value) {
        // gameDef must really be a SudokuLevelScreen here, or the cast throws.
        SudokuLevelScreen sudokuSettings = (SudokuLevelScreen)game.gameDef;
        sudokuSettings.setVariable(value, "size");

        // The containsKey check makes a repeated choice of 2 harmless. Values other than 2 or 3
        // are only stored and leave the pages as they are.
        if (value == 2 && panel.panes.containsKey("sudoku.level")) {
            panel.removePane(panel.getPane("sudoku.level"));
        }
        //Lazy builder for level selection
        if (value == 3 && !panel.panes.containsKey("sudoku.level")) {
            Table level = panel.getPageTable("sudoku.level");

            ButtonGroup cgroup = new ButtonGroup();
            var mapper = new GamePreferenceInt(game.gameDef, "level");
            // The count stays at 0 while the five toggles are added, so none is checked
            // automatically; it is raised to 1 afterwards so one level always stays selected.
            // Values 1 to 5 match the rows in createGameSettings.
            cgroup.setMinCheckCount(0);
            level
                    .add(new LockableToggleButton(game.context, "sudoku.level.beginner", cgroup, 1, false, mapper))
                    .left().row();
            level
                    .add(new LockableToggleButton(game.context, "sudoku.level.easy", cgroup, 2, false, mapper))
                    .left().row();
            level
                    .add(new LockableToggleButton(game.context, "sudoku.level.normal", cgroup, 3, false, mapper))
                    .left().row();
            level
                    .add(new LockableToggleButton(game.context, "sudoku.level.hard", cgroup, 4, false, mapper))
                    .left().row();
            level
                    .add(new LockableToggleButton(game.context, "sudoku.level.expert", cgroup, 5, false, mapper))
                    .left().row();
            cgroup.setMinCheckCount(1);
        }
    }

    @Override
    public int get() {
        SudokuLevelScreen sudokuSettings = (SudokuLevelScreen)game.gameDef;
        return sudokuSettings.lookupVariable("size");
    }
}
