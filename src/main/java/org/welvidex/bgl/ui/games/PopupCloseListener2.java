package org.welvidex.bgl.ui.games;

import app.games.DraughtsGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class PopupCloseListener2 extends ClickListener {
  public final RotatingBoardScreen popup;

  public PopupCloseListener2(RotatingBoardScreen popup) {
    this.popup = popup;
  }

  @Override
  public final void clicked(InputEvent event, float x, float y) {
    final RotatingBoardScreen p = popup;
    // Closes only when isFlagSet accepts variantFlags and event.isHandled() is false. The game must be a
    // DraughtsGame or the cast fails.
    if (p.hasFlag(((DraughtsGame) p.world).activeMask) && !event.isHandled())
      p.updateShadowsFor(null);
  }
}
