/*
 * Grid board click handler whose behaviour is chosen by index, and both branches first require
 * hasFlag to accept the active mask. Index 0 tests the click against the midpoints of the inner
 * grid lines and zooms to each allowed move it finds there. Any other index clears the zoom
 * listener unless the click is already handled.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.GridGame;

public final class GridClickListener extends ClickListener {
	public final int index;
	public final AbstractPuzzleBoard owner;
	public GridClickListener(AbstractPuzzleBoard owner, int index) {
		this.index=index;
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		AbstractPuzzleBoard game;
		GridGame world;
		switch (index) {
			case 0:
				game=owner;
				world = game.world;
				if (!game.hasFlag (world.activeMask))
					return;
				// Passing null for both arguments cancels touch focus on every listener before any
				// move is picked.
				game.getStage().cancelTouchFocusExcept (null, null);
				// Vertical line points sit at x = 64*i + 64 and y = 64*j + 96, and a click counts
				// within 24 px. For example, (130, 100) is 2 and 4 px from i=1, j=0, so the
				// squared distance is 20, which is under 576 and gives move (0, 0, 0).
				for (int i = 1; i < game.columns; ++i) {
					for (int j = 0; j < game.rows; ++j) {
						float len = 64 * i + 64;
						len = x - len;
						float len2 = 64 * j + 64 + 32;
						len2 = y - len2;
						len = len * len + len2 * len2;
						if (len < 24 * 24) {
							int slot = world.moves.create (i - 1, j, 0);
							if (world.isMoveAllowed (slot))
								game.setZoomMode (slot, true, false);
						}
					}
				}
				// Horizontal line points swap the axes, at x = 64*j + 96 and y = 64*i + 64, and
				// give move (j, i-1, 1).
				for (int j = 0; j < game.columns; ++j) {
					for (int i = 1; i < game.rows; ++i) {
						float len = 64 * j + 64 + 32;
						len = x - len;
						float len2 = 64 * i + 64;
						len2 = y - len2;
						len = len * len + len2 * len2;
						if (len < 24 * 24) {
							int slot = world.moves.create (j, i - 1, 1);
							if (world.isMoveAllowed (slot))
								game.setZoomMode (slot, true, false);
						}
					}
				}
				break;
			default:
				game=owner;
				world = game.world;
				if (!game.hasFlag (world.activeMask))
					return;
				// A click already marked handled keeps the selection.
				if (event.isHandled())
					return;
				game.setZoomListener (null);
		}
	}
}
