package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import rules.FoundationGame;

/**
 * Mode 0 handles the primary slot, and any other mode handles the secondary slot.
 */
public final class HouseTapListener extends ClickListener {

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
                if (this.widget.isLocalTurn(((FoundationGame) this.widget.world).turnMask)) {
                    this.widget.getStage().cancelTouchFocusExcept(null, null);
                    final FoundationGame game = (FoundationGame) this.widget.world;
                    // The player is the lowest set bit of turnMask, so mask 0b10 gives player 1.
                    final int player = Integer.numberOfTrailingZeros(game.turnMask);
                    // On the primary slot the alternate move wins over the main move when both are
                    // legal.
                    if (FoundationGame.PRIMARY_SLOTS[player] == this.slot && game.isLegal(game.altMove)) {
                        this.widget.playMove(game.altMove, true, false);
                    } else if (FoundationGame.PRIMARY_SLOTS[player] == this.slot && game.isLegal(game.mainMove)) {
                        this.widget.playMove(game.mainMove, true, false);
                    } else {
                        // A tap that matches no legal move clears the hint.
                        this.widget.setHint(null);
                    }
                }
            }
            // Only the main move can be played from the secondary slot.
            default -> {
                if (this.widget.isLocalTurn(((FoundationGame) this.widget.world).turnMask)) {
                    this.widget.getStage().cancelTouchFocusExcept(null, null);
                    final FoundationGame game = (FoundationGame) this.widget.world;
                    final int player = Integer.numberOfTrailingZeros(game.turnMask);
                    if (FoundationGame.SECONDARY_SLOTS[player] == this.slot && game.isLegal(game.mainMove)) {
                        this.widget.playMove(game.mainMove, true, false);
                    } else {
                        this.widget.setHint(null);
                    }
                }
            }
        }

    }

}
