/*
 * Adapts one cell of the settings' two-dimensional skins table to IntSetting. setValue writes
 * skins[row][column] directly, while get reads the value back through settings.getSkin(row,
 * column).
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;

public final class BoardCellRef implements IntSetting {
    public final int column;
    public final GameScreen game;
    public final int row;

    public BoardCellRef(GameScreen gameScreen, int row, int column) {
        this.game = gameScreen;
        this.row = row;
        this.column = column;
    }

    @Override // org.welvidex.fpack.widgets.IntSetting
    public final void setValue(int i) {
        this.game.settings.skins[this.row][this.column] = i;
    }

    @Override // org.welvidex.fpack.widgets.IntSetting
    public final int get() {
        return this.game.settings.getSkin(this.row, this.column);
    }
}
