/*
 * Fades and shrinks scroll items as they move away from the centre of the snap pane.
 */
package org.welvidex.fpack.widgets;

import app.math.CapacityMath;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class PulseScaleEffect extends SnapScrollPane {

  @Override
  public final void applyDistanceEffect(final Actor actor, float normDist) {
    normDist = Math.abs(normDist);
    // Beyond one unit of distance the values are fixed at alpha 0.5 and scale 0.7. These equal the
    // scale curve's end value at d = 1.
    if (normDist > 1f) {
      actor.getColor().a = 0.5f;
      actor.setScale(0.70000005f);
    } else {
      // Traced through the scale: a distance of 0 gives d = 0 and scale 1.2, a distance of 0.5
      // gives d = 0.5 and scale 0.95, and a distance of 1 gives scale 0.7.
      final float d = Interpolation.pow2.apply(normDist);
      actor.getColor().a = CapacityMath.mix(1f, d, 0.5f, 0.5f);
      actor.setScale(1.2f - d * 0.5f);
    }
  }
}
