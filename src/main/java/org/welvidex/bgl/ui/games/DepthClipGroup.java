/*
 * Draws its children in the dice roller's 3D camera space, using the owner's font shader and depth
 * testing, then restores the batch. computeTransform supplies a 4x4 matrix that lays the group's
 * rotation and scale onto the x/z plane, and drawChildren swaps the projection and shader around
 * the children's draw.
 */
package org.welvidex.bgl.ui.games;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Group that draws its children with the owner's camera and depth shader,
 * with depth testing enabled.
 */
public final class DepthClipGroup extends Group {

    public final ShutTheBoxScreen owner;

    public final Matrix4 savedProjection = new Matrix4();
    public final Matrix4 transformMatrix = new Matrix4();
    public final Affine2 affine = new Affine2();

    public DepthClipGroup(ShutTheBoxScreen owner) {
        this.owner = owner;
    }

    @Override
    public final Matrix4 computeTransform() {
        Affine2 transformation = this.affine;
        transformation.setToTrnRotScl(0, 0, getRotation(), getScaleX(), getScaleY());
        Matrix4 result = this.transformMatrix;
        {
            result.idt();
            float[] m4 = result.val;
            // maps the 2D rotation and scale onto the x/z plane, lifted slightly along y
            m4[Matrix4.M00] = transformation.m00;
            // Negating the second affine row sends 2D y to -z, so the group lies flat in the x/z
            // plane.
            m4[Matrix4.M20] = -transformation.m10;
            m4[Matrix4.M01] = transformation.m01;
            m4[Matrix4.M21] = -transformation.m11;
            m4[Matrix4.M03] = transformation.m02;
            m4[Matrix4.M13] = transformation.m12;
            // With M10 and M11 at zero, the output y is the constant in M13 for every point.
            m4[Matrix4.M11] = 0;
            m4[Matrix4.M13] = 0.05f;
        }
        return result;
    }

    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        ShaderProgram prevShader = batch.getShader();
        Matrix4 matrix4 = batch.getProjectionMatrix();
        Matrix4 savedProjection = this.savedProjection;
        {
            // The batch's own matrix is copied because setProjectionMatrix overwrites it in place.
            savedProjection.set(matrix4);

            batch.setProjectionMatrix(owner.diceRoller.boardView.camera.combined);
            batch.setShader(owner.fontShader);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);

            // LEQUAL lets fragments at equal depth pass, so children drawn at the same height all
            // appear.
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);

            super.drawChildren(batch, parentAlpha);

            // Shader, depth test and projection are restored, so later actors draw in the normal
            // 2D setup.
            batch.setShader(prevShader);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            batch.setProjectionMatrix(savedProjection);
        }
    }

}
