/*
 * Handles taps on one slot for the player taken from the lowest set bit of activeMask. In mode 0,
 * a tap on that player's waste slot plays wasteTarget if it is legal, otherwise stockTarget if
 * that is legal. In any other mode, a tap on the player's tableau slot plays stockTarget if it is
 * legal. Every other tap on the active side clears the zoom listener. When the flag check fails,
 * nothing happens at all, including the focus cancel.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.CrapetteGame2;

public final class HouseTapListener extends ClickListener {

    /**
     * 0 selects the waste-slot behaviour; any other value selects the tableau-slot behaviour.
     */
    public final int mode;
    public final FoundationGameWidget widget;
    public final int slot;

    public HouseTapListener(FoundationGameWidget widget, int slot, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.slot = slot;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0 -> {
                if (this.widget.hasFlag(((CrapetteGame2) this.widget.world).activeMask)) {
                    this.widget.getStage().cancelTouchFocusExcept(null, null);
                    final CrapetteGame2 game = (CrapetteGame2) this.widget.world;
                    // The player is the lowest set bit of activeMask, so mask 0b10 gives player 1.
                    final int player = Integer.numberOfTrailingZeros(game.activeMask);
                    // wasteTarget is tried before stockTarget, so stockTarget plays only when the
                    // waste move is illegal.
                    if (CrapetteGame2.wasteSlots[player] == this.slot && game.isLegal(game.wasteTarget)) {
                        this.widget.setZoomMode(game.wasteTarget, true, false);
                    } else if (CrapetteGame2.wasteSlots[player] == this.slot && game.isLegal(game.stockTarget)) {
                        this.widget.setZoomMode(game.stockTarget, true, false);
                    } else {
                        // Reached both when the tapped slot is not this player's waste slot and
                        // when neither target is legal.
                        this.widget.setZoomListener(null);
                    }
                }
            }
            default -> {
                if (this.widget.hasFlag(((CrapetteGame2) this.widget.world).activeMask)) {
                    this.widget.getStage().cancelTouchFocusExcept(null, null);
                    final CrapetteGame2 game = (CrapetteGame2) this.widget.world;
                    final int player = Integer.numberOfTrailingZeros(game.activeMask);
                    if (CrapetteGame2.tableauSlots[player] == this.slot && game.isLegal(game.stockTarget)) {
                        this.widget.setZoomMode(game.stockTarget, true, false);
                    } else {
                        this.widget.setZoomListener(null);
                    }
                }
            }
        }

    }

}
