/*
 * Plays the owner's explosion sprites at 40 frames per unit of elapsed time and fades out over the
 * last ten frames. A third of the way through, it decrements the owner's animation counter once.
 * Five frames after the last sprite, it removes itself.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** Plays the explosion frames of its board and fades out near the end. */
public final class FrameSequenceImage extends Image {
  public final AbstractExplosionBoard      owner;
  public       float                       elapsed  = 0;
  /**
   * Guards the decrement so it happens only once, even though the frame test stays true
   * afterwards.
   */
  public       boolean                     finished = false;

  public FrameSequenceImage (final AbstractExplosionBoard owner)
  {
    this.owner = owner;
  }

  @Override
  public final void act (final float delta)
  {
    super.act(delta);
    // elapsed counts frames: a delta of 0.025 adds one. With 30 sprites, frame 10 triggers the
    // decrement, fading starts after elapsed 20, alpha is 0 from frame 30 and frame 35 removes the
    // image.
    final int f = (int) (elapsed += delta * 40);

    if (!finished && f >= owner.explosionSprites.size / 3) {
      owner.animation.decrement();
      finished = true;
    }

    if (f < owner.explosionSprites.size) {
      if (f >= 0) {
        setDrawable(owner.explosionSprites.get(f));
      }
      if (elapsed > owner.explosionSprites.size - 10) {
        // (size - elapsed) / 10 falls from 1 to 0 over the final ten frames, and fade maps that to
        // alpha.
        getColor().a = Interpolation.fade
                .apply((owner.explosionSprites.size - elapsed) / 10);
      }
    } else {
      getColor().a = 0;
      if (f >= owner.explosionSprites.size + 5) {
        remove();
      }
    }
  }
}
