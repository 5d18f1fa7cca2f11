/*
 * Clears the tic-tac-toe panel's zoom listener on a click that no other listener handled, but only
 * while the panel has the board's activeMask flag. It plays no sound.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.TicTacToeBoard;

/**
 * Helper child to implement Deselect.
 */
public final class PanelDeselectListener
    extends
    ClickListener {
  public final BoardPanel panel;

  public PanelDeselectListener (final BoardPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void clicked (final InputEvent event, final float x, final float y) {
    if (panel.hasFlag(((TicTacToeBoard) panel.world).activeMask) && !event.isHandled()) {
      panel.setZoomListener(null);
    }
  }
}
