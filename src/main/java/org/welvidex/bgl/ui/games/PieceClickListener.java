package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class PieceClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
	public final RotatingBoardScreen board;
	public final app.game.ChainNode      pawn;

	public PieceClickListener(RotatingBoardScreen board, app.game.ChainNode pawn) {
		this.board = board;
		this.pawn = pawn;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		RotatingBoardScreen self = board;
		// Clicks are ignored unless hasFlag accepts the game's current flags.
		if (!self.hasFlag(((app.games.DraughtsGame) self.world).activeMask)) {
			return;
		}
		self.soundManager.playClick();
		self.getStage().cancelTouchFocusExcept(null, null);
		self.clearShadowActors();
		app.game.ChainNode node = pawn;
		// A node with moves starts a fresh selection with pendingCount reset and its moves are
		// shown; otherwise it is pulsed and the hint count grows.
		if (((app.games.DraughtsGame) self.world).hasPawn(node.index)) {
			self.pendingCount = 0;
			self.addShadowsFor(node);
		} else {
			self.updateShadowsFor(node);
		}
	}
}
