/*
 * An image button that stands for one index of an integer setting and sits in a ButtonGroup with
 * its siblings. It is checked when the setting equals its index. A locked button carries a lock
 * icon, and act disables the button and shows the icon while the preferences report no unlock.
 * Click and change listeners are attached at the end of the constructor.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Scaling;

import app.carousel.ChangeHandler;
import org.welvidex.bgl.ui.games.ClickDispatcher;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import com.badlogic.gdx.utils.Align;

public abstract class LockableImageButton extends ImageButton {

  public final GameScreen context;
  public final int index;
  public final boolean locked;
  public final IntSetting state;
  public final Image lockIcon;

  public LockableImageButton(
          GameScreen context,
          PolygonWidget style,
          ButtonGroup g,
          int index,
          boolean locked,
          GamePreferenceInt state) {
    super(style);
    this.context = context;
    this.index = index;
    this.locked = locked;
    this.state = state;

    // The button joins the group before setChecked runs, so the libGDX ButtonGroup applies its
    // check limits to this initial state.
    g.add(this);
    // The value read from the setting is written back before it is compared with this button's
    // index.
    state.setValue(state.get());
    setChecked(state.get() == index);

    if (locked) {
      lockIcon = new Image(context.skin.getDrawable("lock"), Scaling.fit);
      lockIcon.setTouchable(Touchable.disabled);
      addActor(lockIcon);
    } else {
      lockIcon = null;
    }
    addListener(new ClickDispatcher(this, 16));
    addListener(new ChangeHandler(this, 2));
  }

  @Override
  public final void act(float delta) {
    GameScreen context = this.context;
    boolean locked = this.locked;
    // This is checked again on every frame, so an unlock takes effect on buttons already shown
    // without rebuilding them.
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
      lockIcon.setSize(48.0f, 48.0f);
    }
    if (lockIcon != null) {
      // Using x = getWidth() with Align.bottomRight places the 48x48 icon's bottom-right corner at
      // the button's bottom-right corner.
      lockIcon.setPosition(getWidth(), 0.0f, Align.bottomRight);
    }
  }
}
