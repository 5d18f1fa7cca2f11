/*
 * Reports animation in progress while either the base counter is animating or the board's info
 * panel is busy, so anything waiting on animations also waits for the panel.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class BoardAnimationGroup2 extends AnimationCounter {

	public final CardGameWidget board;

	public BoardAnimationGroup2(CardGameWidget board) {
		this.board = board;
	}

	@Override
	public final boolean isAnimating() {
		return super.isAnimating() || this.board.infoPanel.isBusy();
	}

}
