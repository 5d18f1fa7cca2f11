package org.welvidex.bgl.ui.games;

/**
 * Builds the cells of the sudoku board.
 */
public interface BoardListener {
    /** The sudoku board's cell for a value (SymbolCellFactory; BoardWidget.tileFactory calls it). */
    com.badlogic.gdx.scenes.scene2d.Actor createCell(int value, int state);
}
