/*
 * Camera that mirrors another camera vertically: each update copies the source's projection and
 * view, flips Y in the copied view, then rebuilds combined, its inverse and the frustum from them.
 */
package app.carousel;

import com.badlogic.gdx.math.Matrix4;
import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;

public final class ReflectedCamera extends com.badlogic.gdx.graphics.Camera {
  public final com.badlogic.gdx.graphics.Camera source;

  public ReflectedCamera(OffsetPerspectiveCamera camera) {
    this.source = camera;
  }

  @Override
  public final void update() {
    // source.update() is not called here, so the source must already be updated for this camera to
    // match its current state.
    com.badlogic.gdx.graphics.Camera source = this.source;

    Matrix4 sourceView = source.projection;
    Matrix4 reflectedView = this.projection;
    reflectedView.set(sourceView);

    Matrix4 sourceTransform = source.view;
    Matrix4 reflectedTransform = this.view;
    reflectedTransform.set(sourceTransform);
    reflectedTransform.scl(1, -1, 1);

    Matrix4 combined = this.combined;
    combined.set(reflectedView);
    combined.mul(reflectedTransform);

    Matrix4 invProjView = this.invProjectionView;
    invProjView.set(combined);
    Matrix4.inv(invProjView.val);

    frustum.update(invProjView);
  }

  @Override
  public final void update(boolean updateFrustum) {
    // The flag is ignored; the frustum is rebuilt on every call.
    update();
  }
}
