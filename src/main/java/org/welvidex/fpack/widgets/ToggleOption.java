/*
 * A labelled checkbox bound to a BooleanSetting. It takes its checked state from the stored value,
 * and toggles are handled by a ToggleListener created with the screen.
 */
package org.welvidex.fpack.widgets;

import app.carousel.ToggleListener;
import app.font.PixelSnapCheckBox;
import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class ToggleOption extends PixelSnapCheckBox {
  public final BooleanSetting state;
  public final Image lockIcon;

  public ToggleOption(GameScreen context, String key, BooleanSetting setting) {
    super(context.strings.get(key), context.skin);
    this.state = setting;
    // The setting's current value is written back before it sets the checkbox's initial checked
    // state.
    setting.setValue(setting.get());
    setChecked(setting.get());
    lockIcon = null;
    addListener(new ToggleListener(this, context));
  }

  @Override
  public final void layout() {
    super.layout();
    Actor lockIcon = this.lockIcon;
    if (lockIcon != null) {
      lockIcon.setPosition(getWidth() - 10.0f, -1.0f, Align.bottomLeft);
    }
  }
}
