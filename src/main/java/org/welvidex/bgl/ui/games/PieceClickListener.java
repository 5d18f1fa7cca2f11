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
		self.dispatcher.fire();
		self.getStage().cancelTouchFocusExcept(null, null);
		self.clearShadowActors();
		app.game.ChainNode node = pawn;
		// An occupied node starts a fresh selection with pendingCount reset; otherwise its moves
		// are shown.
		if (((app.games.DraughtsGame) self.world).hasPawn(node.index)) {
			self.pendingCount = 0;
			self.updateShadowsFor(node);
		} else {
			self.addShadowsFor(node);
		}
	}
}
