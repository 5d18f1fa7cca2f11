/*
 * Handles a click on one pawn, but only when the screen's flag for the game's active mask is set.
 * It plays a click, cancels all touch focus and removes the current shadow actors, so each click
 * starts from none. If the game reports the pawn's index through hasPawn, pendingCount is reset
 * and shadows are added for the pawn; otherwise the existing shadows are updated for it.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.CaptureSolitaire;
import app.game.ChainNode;
import app.game.PawnGroup;

/** Click listener for pawns */
public final class PawnClickListener
    extends
    ClickListener {
  /** Board panel. */
  public final StandardBoardActor screen;
  /**
   * The node whose index is tested and whose shadows are shown; it is fixed for this listener.
   */
  public final ChainNode pawn;

  public PawnClickListener (final StandardBoardActor screen, final ChainNode pawn) {
    this.screen = screen;
    this.pawn = pawn;
  }

  @Override
  public final void clicked (final InputEvent event, final float x, final float y) {
    final CaptureSolitaire boardState = (CaptureSolitaire) screen.world;
    if (screen.hasFlag(boardState.activeMask)) {
      screen.soundManager.playClick();
      screen.getStage().cancelTouchFocusExcept(null, null);

      screen.clearShadowActors();

      final PawnGroup groupState = (CaptureSolitaire) screen.world;

      if (groupState.hasPawn(pawn.index)) {
        // A complete group was clicked
        screen.pendingCount = 0;
        screen.addShadowsFor(pawn);
      } else {
        // A single card was clicked
        screen.updateShadowsFor(pawn);
      }
    }
  }
}
