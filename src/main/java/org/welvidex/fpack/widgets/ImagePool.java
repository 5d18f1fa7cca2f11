/*
 * Pools plain Image actors with an initial capacity of 128, and creates an empty Image when the
 * pool has none free.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public final class ImagePool extends Pool<Image> {

  public ImagePool() {
    super(128);
  }

  @Override
  public final Image newObject() {
    return new Image();
  }
}
