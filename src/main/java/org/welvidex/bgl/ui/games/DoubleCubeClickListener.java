/*
 * Offers a double when the player taps the pip count label. The click is converted into the
 * label's local coordinates and hit-tested, which only happens while the dice roller is hidden.
 * The offer needs the screen's flag for the active mask and a change in the bar moves. If both
 * hold, it plays a click, cancels all touch focus and opens a confirmation dialog turned toward
 * the active player.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.MidgameSearch;
import app.game.SyncState;

/** Cube Click Listener */
public final class DoubleCubeClickListener extends ClickListener {
  public final BackgammonGameScreen screen;
  public final Vector2 point = new Vector2();

  public DoubleCubeClickListener (BackgammonGameScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void clicked (InputEvent event, float x, float y) {
    // The shared point vector is overwritten with the click position in the label's space, so the
    // hit test below works in label coordinates.
    screen.localToDescendantCoordinates(screen.pipCountLabel, point.set(x, y));
    if (!screen.diceRoller.shown) {
      Actor pipActor = screen.pipCountLabel;
      if (pipActor.hit(point.x, point.y, false) == pipActor) {
        screen.soundManager.playClick();
        SyncState g = screen.world;
        if (screen.hasFlag(((MidgameSearch) g).activeMask)) {
          MidgameSearch bg = (MidgameSearch) g;
          if (bg.anyChanged(bg.barMoves)) {
            screen.getStage().cancelTouchFocusExcept(null, null);
            // The amount shown in the message is twice the current pipCount.
            screen.confirmLabel.setText(screen.bundle.format("backgammon.double", bg.pipCount() * 2));
            // The lowest set bit of activeMask gives the active player index, and sideOf maps it
            // to a side. Each side adds 90 degrees of rotation, so side 2 turns the dialog by 180.
            int pos = g.spec.sideOf(Integer.numberOfTrailingZeros(g.activeMask));
            screen.confirmDialog.setRotation(90 * pos);
            screen.confirmDialog.showIn(screen);
          }
        }
      }
    }
  }
}
