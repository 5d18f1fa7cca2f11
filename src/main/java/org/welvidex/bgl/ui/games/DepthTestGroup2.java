/*
 * Draws its children as flat sprites laid on a plane in the owner's 3D board view.
 * computeTransform maps the group's 2D translation, rotation and scale onto that plane.
 * drawChildren switches the batch to the board camera and the owner's font shader with depth
 * testing on, then restores the batch's shader and projection.
 */
package org.welvidex.bgl.ui.games;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Group whose children are drawn with depth testing, using the owner's projection and shader.
 * The transform maps the 2D placement onto a plane slightly raised on the third axis.
 */
public final class DepthTestGroup2 extends Group {
    public final Matrix4 projection = new Matrix4();
    public final Matrix4 transform = new Matrix4();
    public final Affine2 affine = new Affine2();
    public final ZanzibarWidget owner;

    public DepthTestGroup2(ZanzibarWidget owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Matrix4 computeTransform() {
        affine.setToTrnRotScl(getX(), getY(), getRotation(), getScaleX(), getScaleY());
        Matrix4 matrix = transform;
        matrix.idt();
        float[] values = matrix.val;
        // Local x keeps its affine row, and local y feeds into negated Z; world Y is pinned at
        // 0.05 because M11 is zeroed.
        values[Matrix4.M00] = affine.m00;
        values[Matrix4.M01] = affine.m01;
        values[Matrix4.M20] = -affine.m10;
        values[Matrix4.M21] = -affine.m11;
        values[Matrix4.M11] = 0;
        values[Matrix4.M03] = affine.m02;
        values[Matrix4.M13] = 0.05f;
        values[Matrix4.M23] = affine.m12;
        return matrix;
    }

    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        ShaderProgram shader = batch.getShader();
        Matrix4 projection = batch.getProjectionMatrix();
        // A copy is needed because setProjectionMatrix writes into the batch's own matrix, which
        // is the one getProjectionMatrix returned.
        this.projection.set(projection);
        batch.setProjectionMatrix(this.owner.diceGroup.boardView.camera.combined);
        batch.setShader(this.owner.fontShader);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        super.drawChildren(batch, parentAlpha);
        batch.setShader(shader);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        batch.setProjectionMatrix(this.projection);
    }
}
