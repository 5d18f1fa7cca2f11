/*
 * Handles a tap on one cell of the score table. Whatever the mode, it plays the click sound, turns
 * the cell's slot into a row number through the table's rowOrder, and passes the game, its row,
 * that row number and the inverse of reverse to YahtzeeBoard.selectIfValid.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class ScoreCellClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
	public final int         mode;
	public final ScoreTable  state;
	public final int         row;
	public final int         slot;
	public final boolean     reverse;

	public ScoreCellClickListener(ScoreTable state, int row, int slot, boolean reverse, int mode) {
		this.mode = mode;
		this.state = state;
		this.row = row;
		this.slot = slot;
		this.reverse = reverse;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {

		final int mode = this.mode, row = this.row;
		final boolean reverse = this.reverse;
		final int slot = this.slot;
		final ScoreTable state = this.state;
		switch (mode) {
			case 0:
				state.game.soundManager.playClick();
				// The slot indexes rowOrder, so cells keep working when the table shows rows in
				// another order.
				int rownum = state.rowOrder[slot];
			    YahtzeeBoard.selectIfValid(state.game, row, rownum, !reverse);
			    break;
			case 1:
				state.game.soundManager.playClick();
				rownum = state.rowOrder[slot];
			    YahtzeeBoard.selectIfValid(state.game, row, rownum, !reverse);
			    break;
			default:
				state.game.soundManager.playClick();
				rownum = state.rowOrder[slot];
			    YahtzeeBoard.selectIfValid(state.game, row, rownum, !reverse);
			    break;
		}
	}
}
