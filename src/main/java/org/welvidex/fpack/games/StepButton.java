/*
 * An undo or redo button bound to a StateStack, with a small label showing how many steps are
 * left. Mode 1 is undo and any other mode is redo. RepeatStepAction does the stepping, while act
 * refreshes the count and the button state every frame.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.font.PixelSnapLabel;

import history.StateStack;

import org.welvidex.fpack.widgets.ShaderToggleButton;

import app.game2.GameScreen;

import state.StateBuffer;

public final class StepButton extends ShaderToggleButton
{
  public final PixelSnapLabel label;

  public final GameScreen context;
  public final StateStack stateStack;
  public final int mode;

  public StepButton(GameScreen context, StateStack stateStack, int mode)
  {
    super(context.assets, new Image(context.skin.getDrawable(mode == 1 ? "icon-back" : "icon-forward")));
    this.mode = mode;
    this.context = context;
    this.stateStack = stateStack;
    this.label = new PixelSnapLabel("", context.skin, "small-11");
    // act recomputes this from the stack index on every frame.
    if (mode == 1)
      forceActive = true;
    label.setAlignment(Align.bottom);
    label.setFillParent(true);
    addActor(label);
    addListener(new RepeatStepAction(this, mode == 1 ? 1 : 0));
  }

  @Override
  public void act(float delta)
  {
    final Label lab = this.label;
    final int mode = this.mode;

    if (mode != 0)
    {
      // UNDO
      super.act(delta);
      final StateStack stack = stateStack;
      final int n = stack.index;
      // For example, index 3 shows "3" and index 0 shows an empty label.
      forceActive = n <= 0;
      lab.setText(n == 0 ? "" : Integer.toString(n));
    }
    else
    {
      // REDO
      super.act(delta);
      final StateStack stack = stateStack;
      final int c = stack.index;
      // t counts the entries from the current index to the end. Undo stores the live state first,
      // so t - 1 is the number of redo steps: size 4 and index 2 give t = 2 and the label 1. When
      // t is below 2, the button is hidden and cannot be touched.
      final int t = stack.buffer.size() - c;

      setVisible(t > 1);
      setTouchable(isVisible() ? Touchable.enabled : Touchable.disabled);
      if (t > 0)
        lab.setText(t - 1);
    }
  }
}
