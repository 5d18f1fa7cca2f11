/*
 * A labelled checkbox that stands for one index of an integer setting, grouped with its siblings
 * so that it is checked when the setting equals its index. The label text is looked up from the
 * given string key. A locked option shows a lock icon, and act disables it while the preferences
 * report no unlock. Click and change listeners are attached last.
 */
package org.welvidex.fpack.widgets;

import app.carousel.ChangeHandler;
import app.font.PixelSnapCheckBox;
import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.games.ClickDispatcher;
import com.badlogic.gdx.utils.Align;

public final class LockableToggleButton extends PixelSnapCheckBox {
  public final GameScreen context;
  public final int index;
  public final boolean locked;
  public final Image lockIcon;
  public final IntSetting state;

  public LockableToggleButton(final GameScreen context, String key, ButtonGroup g, int index, boolean locked, IntSetting state) {
    super(context.strings.get(key), context.skin);
    this.context = context;
    this.index = index;
    this.locked = locked;
    this.state = state;

    // The box joins the group before setChecked, so the group's check limits apply to the initial
    // state.
    g.add(this);
    state.setValue(state.get());
    setChecked(state.get() == index);

    if (locked) {
      lockIcon = new Image(context.skin.getDrawable("lock"), Scaling.fit);
      lockIcon.setTouchable(Touchable.disabled);
      addActor(lockIcon);
    } else {
      lockIcon = null;
    }
    addListener(new ClickDispatcher(this, 15));
    addListener(new ChangeHandler(this, 1));
  }

  @Override
  public final void act(float delta) {
    GameScreen context = this.context;
    boolean locked = this.locked;
    // This is evaluated on every frame, so a lock state that changes at runtime is picked up
    // without recreating the widget.
    setDisabled(locked && !context.preferences.isUnlocked());
    if (lockIcon != null) {
      boolean isVisible = false;
      if (locked && !context.preferences.isUnlocked()) {
        isVisible = true;
      }
      lockIcon.setVisible(isVisible);
    }
    super.act(delta);
  }

  @Override
  public final void layout() {
    super.layout();
    Actor lockIcon = this.lockIcon;
    if (lockIcon != null) {
      lockIcon.setSize(24.0f, 24.0f);
    }
    if (lockIcon != null) {
      // The 24x24 icon is anchored by its bottom-left corner near the box's own origin, 2 units in
      // and 1 unit down.
      lockIcon.setPosition(2.0f, -1.0f, Align.bottomLeft);
    }
  }


}
