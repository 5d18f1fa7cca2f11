package org.welvidex.bgl.ui.games;

import app.games.VariantBoard;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class PopupClickListener extends ClickListener {
  public final ColorBoardWidget owner;

  public PopupClickListener(ColorBoardWidget owner) {
    this.owner = owner;
  }

  @Override
  public final void clicked(InputEvent event, float x, float y) {
    final ColorBoardWidget o = owner;
    // Closes only when isFlagSet accepts variantFlags and event.isHandled() is false. The game must be a
    // VariantBoard or the cast fails.
    if (o.hasFlag(((VariantBoard) o.world).activeMask) && !event.isHandled())
      o.updateShadowsFor(null);
  }
}
