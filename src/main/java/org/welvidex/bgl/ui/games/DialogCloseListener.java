/*
 * On a click, empties the tile cache of the YahtzeeBoard it was built with, then hides that
 * board's message overlay.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class DialogCloseListener extends ClickListener
  {
  public final YahtzeeBoard dialog;

  public DialogCloseListener(YahtzeeBoard dialog)
    {
    this.dialog = dialog;
    }

  @Override
  public final void clicked(InputEvent event, float x, float y)
    {
    dialog.tileCache.clear();
    dialog.messageOverlay.hide();
    }
  }
