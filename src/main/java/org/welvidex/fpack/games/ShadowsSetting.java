/*
 * Backs the show-shadows toggle. Both modes read and write the same shadows flag in the game's
 * persisted state, which defaults to true, and on change they stop the widget's shadow effect.
 * Mode 0 treats the widget as a ShadowBoardWidget; every other mode treats it as a BoardWidget and
 * stops its shadow service.
 */
package org.welvidex.fpack.games;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.fpack.widgets.BooleanSetting;

public final class ShadowsSetting implements BooleanSetting
{
  /**
   * GameScreenFactory.createSettingsPanel chooses this: 0 for a ShadowBoardWidget and 1 for a
   * BoardWidget.
   */
  public final int mode;
  public final GameScreenFactory owner;
  public final AnimatedGroup widget;

  public ShadowsSetting(GameScreenFactory outerInstance, AnimatedGroup widget, int mode)
  {
    this.mode = mode;
    super();
    this.owner = outerInstance;
    this.widget = widget;
  }

  @Override
  public void setValue(boolean value)
  {
    switch (this.mode)
    {
      case 0:
        this.owner.gameDef.ensureState().putBoolean("shadows", value);
        ((ShadowBoardWidget) this.widget).stop();
        break;
      default:
        this.owner.gameDef.ensureState().putBoolean("shadows", value);
        ((BoardWidget) this.widget).shadowService.stop();
        break;
    }
  }

  @Override
  public boolean get()
  {
    final boolean result;
    switch (this.mode)
    {
      case 0:
      default:
        result = this.owner.gameDef.ensureState().getBoolean("shadows", true);
        break;
      case 1:
        result = this.owner.gameDef.ensureState().getBoolean("shadows", true);
    }
    return result;
  }
}
