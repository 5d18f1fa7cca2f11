package app.carousel;

import com.badlogic.gdx.math.Matrix4;
import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;

public final class ReflectedCamera extends com.badlogic.gdx.graphics.Camera {
  public final com.badlogic.gdx.graphics.Camera source;

  public ReflectedCamera(OffsetPerspectiveCamera camera) {
    this.source = camera;
  }

  /**
   * Everything is recomputed from the source camera on each call, overwriting this camera's own
   * values.
   */
  @Override
  public final void e() {
    com.badlogic.gdx.graphics.Camera source = this.source;

    Matrix4 sourceView = source.d;
    Matrix4 reflectedView = this.d;
    reflectedView.set(sourceView);

    Matrix4 sourceTransform = source.e;
    Matrix4 reflectedTransform = this.e;
    reflectedTransform.set(sourceTransform);
    // Scaling y by -1 mirrors the copied transform vertically.
    reflectedTransform.scl(1, -1, 1);

    Matrix4 combined = this.f;
    combined.set(reflectedView);
    combined.mul(reflectedTransform);

    Matrix4 invProjView = this.g;
    invProjView.set(combined);
    // The product of the two copies is inverted in place in g.
    Matrix4.inv(invProjView.val);

    l.update(invProjView);
  }
}
