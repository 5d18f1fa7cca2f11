/*
 * Reports a toggle's card as anchored only when the backgammon world's first layer puts that card
 * in slot 24 or 25; every other slot returns false, and map and access go unchanged to the
 * ActorPositioner constructor.
 */
package org.welvidex.bgl.ui.games;

import app.game.PackedSlotMap;
import app.games.MidgameSearch;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;

public final class PawnFilter extends ActorPositioner {
	public final BackgammonGameScreen board;

	@Override
	public final boolean isAnchored(final AnimatedToggle toggle) {
		return switch(((MidgameSearch) board.world).firstLayer.slotOf(toggle.card.index)) {
			case 24, 25 -> true;
			default -> false;
		};
	}

	public PawnFilter(BackgammonGameScreen board, PackedSlotMap map, ViewPaneAccess access) {
		super(map, access);
		this.board = board;
	}
}
