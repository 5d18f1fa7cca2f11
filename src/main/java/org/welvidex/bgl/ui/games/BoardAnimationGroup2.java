package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.BoardAnimationGroup;

public final class BoardAnimationGroup2 extends BoardAnimationGroup {

	public final ZanzibarWidget board;

	public BoardAnimationGroup2(ZanzibarWidget board) {
		this.board = board;
	}

	@Override
	public final boolean isAnimating() {
		return super.isAnimating() || this.board.infoPanel.isBusy();
	}

}
