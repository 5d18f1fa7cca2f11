/*
 * Bridges a die's physics body and its model: reads hand the body the model's current matrix, and
 * writes copy the simulated pose back into that matrix.
 */
package definitions;

import com.badlogic.gdx.math.Matrix4;

import app.physics.SwitchableBody;
import linearmath.MotionState;
import linearmath.Shape;

/**
 * Keeps a die's model transform on its active body's pose.
 */
public final class GameDefinition extends MotionState {
    public final SwitchableBody owner;

    public GameDefinition(SwitchableBody owner) {
        this.owner = owner;
    }

    @Override
    public Shape getWorldTransform(Shape out) {
        // Converts the model matrix with SwitchableBody.toTransform, fills out with it and returns
        // what set yields.
        return out.set(SwitchableBody.toTransform(owner.modelInstance.transform));
    }

    @Override
    public void setWorldTransform(Shape transform) {
        Matrix4 matrix = owner.modelInstance.transform;
        float[] dst = matrix.val;
        float[] rot = transform.basis.val;
        // Each run of three basis entries fills one column of the upper 3x3, so rot[3] lands in
        // row 0 of column 1; any scale the matrix held is overwritten.
        dst[Matrix4.M00] = rot[0];
        dst[Matrix4.M10] = rot[1];
        dst[Matrix4.M20] = rot[2];
        dst[Matrix4.M01] = rot[3];
        dst[Matrix4.M11] = rot[4];
        dst[Matrix4.M21] = rot[5];
        dst[Matrix4.M02] = rot[6];
        dst[Matrix4.M12] = rot[7];
        dst[Matrix4.M22] = rot[8];
        // The origin becomes the translation column.
        dst[Matrix4.M03] = transform.origin.x;
        dst[Matrix4.M13] = transform.origin.y;
        dst[Matrix4.M23] = transform.origin.z;
        // The bottom row is reset to 0, 0, 0, 1, so the result is affine whatever the matrix held
        // before.
        dst[Matrix4.M30] = 0f;
        dst[Matrix4.M31] = 0f;
        dst[Matrix4.M32] = 0f;
        dst[Matrix4.M33] = 1f;
    }
}
