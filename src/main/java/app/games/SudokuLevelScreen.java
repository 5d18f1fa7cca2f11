/*
 * Defines the "sudoku" game entry with two icon pieces, each seeded from Random2.range(0,
 * Integer.MAX_VALUE), and value constraints for the "size" and "level" options.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class SudokuLevelScreen extends Game {
	public final GameIcon board2x2 = new GameIcon("lb.sudoku.2x2", "icon-sudoku", Random2.range(0, Integer.MAX_VALUE));
	public final GameIcon board3x3 = new GameIcon("lb.sudoku.3x3", "icon-sudoku", Random2.range(0, Integer.MAX_VALUE));

	public SudokuLevelScreen(PlayerRegistry app) {
		super(app, "sudoku", 6, 0, 5, 7, 15, 0, 1);
		addPiece(board2x2);
		addPiece(board3x3);
		addValuesConstraint("size", 3, 2);
		addValuesConstraint("level", 3, 1, 2, 4, 5);
	}
}
