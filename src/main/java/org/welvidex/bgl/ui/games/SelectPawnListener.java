/*
 * Click handler for one pawn node on a BoardWidget2. When the board has the flag for the
 * GridBoard's activeMask, it plays a click, cancels touch focus and clears the shadow actors. It
 * then either shows fresh shadows for the node or updates the existing ones.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class SelectPawnListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
	public final BoardWidget2   board;
	public final app.game.ChainNode pawn;

	public SelectPawnListener(BoardWidget2 board, app.game.ChainNode pawn) {
		this.board = board;
		this.pawn = pawn;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		BoardWidget2 self = board;
		// Clicks do nothing while the board lacks the active-mask flag, so no sound plays and no
		// shadows change.
		if (!self.hasFlag(((app.games.GridBoard) self.world).activeMask)) {
			return;
		}
		self.soundManager.playClick();
		self.getStage().cancelTouchFocusExcept(null, null);
		self.clearShadowActors();
		app.game.ChainNode pawn1 = pawn;
		// A node with moves resets pendingCount and shows them; any other node is pulsed.
		if (((app.games.GridBoard) self.world).hasPawn(pawn1.index)) {
			self.pendingCount = 0;
			self.addShadowsFor(pawn1);
		} else {
			self.updateShadowsFor(pawn1);
		}
	}
}
