/*
 * Builds an off-axis perspective projection so the viewport shows one window of a larger virtual
 * screen. update runs the base update, then replaces the projection, view, combined and inverse
 * matrices and the frustum. offsetX, offsetY, fullWidth and fullHeight must be set before update;
 * fullHeight of zero makes the scale divide by zero.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.PerspectiveCamera;

/**
 * Perspective camera whose viewport is an off-centre window at (offsetX, offsetY)
 * into a larger virtual screen of fullWidth x fullHeight.
 */
public final class OffsetPerspectiveCamera extends PerspectiveCamera {
    public float offsetX;
    public float offsetY;
    public float fullWidth;
    public float fullHeight;
    /**
     * Static scratch vector shared by every instance's update.
     */
    public static final Vector3 tmpPosition = new Vector3();

    public OffsetPerspectiveCamera(int viewportWidth, int viewportHeight) {
        super(67.f, viewportWidth, viewportHeight);

    }

    @Override
    public final void update() {
        super.update();
        float near = this.near;
        double fieldOfView = this.fieldOfView;
        // fieldOfView is the full vertical angle in degrees, so degrees × π/360 gives half of it
        // in radians.
        double tan = Math.tan(fieldOfView * Math.PI / 360.0D);
        final float halfW = fullWidth * 0.5f;
        final float halfH = fullHeight * 0.5f;
        // size of one screen unit on the near plane
        float near_m = (float) (tan * near) / halfH;
        // The full screen's centre lies on the view axis. E.g. fullHeight 1000, viewportHeight 500
        // and offsetY 0 give bottom = -500·near_m and top = 0, which is the lower half.
        float left = -(offsetX + halfW) * near_m;
        float right = viewportWidth * near_m + left;
        float bottom = -(offsetY + halfH) * near_m;
        float top = viewportHeight * near_m + bottom;

        // Explicit left, right, bottom and top edges give an asymmetric frustum.
        projection.setToProjection(left, right, bottom, top, near, far);

        tmpPosition.set(position).add(direction);
        view.setToLookAt(position, tmpPosition, up);
        combined.set(projection);
        // combined = projection × view; its inverse feeds the frustum and unproject.
        Matrix4.mul(combined.val, view.val);

        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }

}
