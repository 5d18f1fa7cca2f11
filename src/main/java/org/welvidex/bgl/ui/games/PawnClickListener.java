package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import gamelogic.QuartetsBoard;
import app.game.ChainNode;
import app.game.PawnGroup;

/** Click listener for pawns */
public final class PawnClickListener
    extends
    ClickListener {
  /** Board panel. */
  public final StandardBoardActor screen;
  public final ChainNode pawn;

  public PawnClickListener (final StandardBoardActor screen, final ChainNode pawn) {
    this.screen = screen;
    this.pawn = pawn;
  }

  @Override
  public final void clicked (final InputEvent event, final float x, final float y) {
    final QuartetsBoard boardState = (QuartetsBoard) screen.world;
    // Clicks are ignored unless it is a human turn.
    if (screen.isHumanTurn(boardState.activeMask)) {
      screen.dispatcher.fire();
      screen.getStage().Q0(null, null);

      // The board view is rebuilt before the new selection is applied.
      screen.createBoardView();

      final PawnGroup groupState = (QuartetsBoard) screen.world;

      // A card of a complete group resets zoom to 0 and selects the whole group; any other card is
      // selected alone.
      if (groupState.belongsToCompleteGroup(pawn.index)) {
        // A complete group was clicked
        screen.zoom = 0;
        screen.selectGroup(pawn);
      } else {
        // A single card was clicked
        screen.select(pawn);
      }
    }
  }
}
