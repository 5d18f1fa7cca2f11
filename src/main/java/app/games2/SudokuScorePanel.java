/*
 * A move footer for Sudoku that shows, in the label at position 2, how many cells are still empty,
 * formatted with "sudoku.score". All other positions keep MoveFooter's labels and text.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.games.SudokuBoard;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.MoveFooter;

public final class SudokuScorePanel extends MoveFooter {

	public final SudokuGame game;
	public final ZoomControl board;

	public SudokuScorePanel (SudokuGame game, GameScreen context, AnimatedGroup game2, AnimatedGroup board) {
		// Both fields are read by the overridden label callbacks, so they are set before the super constructor runs
		this.game = game;
		this.board = board;
		super(context, game2, true);
	}

	@Override
	public PixelSnapLabel createLabel (Skin skin, int position) {
		// The label at position 2 starts empty, and updateText fills in the count.
		if (position == 2) {
			return new PixelSnapLabel("", skin);
		} else {
			return super.createLabel(skin, position);
		}
	}

	@Override
	public void updateText (int position, Actor label) {
		if (position == 2) {
			// board is cast to AnimatedGroup, and its world must be an app.games.SudokuGame for
			// countEmpty to be read.
			int score = ((app.games.SudokuGame)((AnimatedGroup)board).world).countEmpty();
			((PixelSnapLabel)label).setText(game.context.strings.format("sudoku.score", score));
		} else {
			super.updateText(position, label);
		}
	}

}
