/*
 * Draws its child actors as flat pieces lying in a 3D scene rather than on the 2D stage.
 * computeTransform turns the group's 2D position, rotation and scale into a 4x4 matrix on the x/z
 * plane. drawChildren swaps in the owner's dice-board camera and shader, enables depth testing,
 * draws the children, then puts the batch's projection and shader back.
 */
package org.welvidex.bgl.ui.games;

import android.opengl.GLES20;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class DepthTestGroup extends Group {
    public final Matrix4 projection = new Matrix4(), transform = new Matrix4();
    public final Affine2 affine = new Affine2();
    public final YahtzeeBoard owner;

    public DepthTestGroup(YahtzeeBoard owner) {
        this.owner = owner;
    }

    @Override
    public Matrix4 computeTransform() {
        affine.setToTrnRotScl(getX(), getY(), getRotation(), getScaleX(), getScaleY());
        transform.idt();
        float[] val = transform.val;

        // maps the 2D transform onto the x/z plane
        val[Matrix4.M00] = affine.m00;
        val[Matrix4.M01] = affine.m01;
        // Row 2 receives the negated 2D y axis, so local +y points toward world -z; zeroing M11
        // then flattens everything onto a single y level.
        val[Matrix4.M20] = -affine.m10;
        val[Matrix4.M21] = -affine.m11;
        val[Matrix4.M11] = 0.0f;

        val[Matrix4.M03] = affine.m02;
        // Every child sits at world y = 0.05, while the 2D translation goes to x and z.
        val[Matrix4.M13] = 0.05f;
        val[Matrix4.M23] = affine.m12;

        return transform;
    }

    @Override
    public void drawChildren(Batch batch, float parentAlpha) {
        ShaderProgram shaderTmp = batch.getShader();
        Matrix4 projView = batch.getProjectionMatrix();
        // Copied into a field so it survives setProjectionMatrix below, which in SpriteBatch
        // overwrites the matrix instance returned here.
        projection.set(projView);
        YahtzeeBoard board = owner;
        batch.setProjectionMatrix(board.diceBoard.boardView.camera.combined);
        batch.setShader(board.screen);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // LEQUAL lets pieces at equal depth still pass, so coplanar children are not rejected.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        super.drawChildren(batch, parentAlpha);
        batch.setProjectionMatrix(projection);
        batch.setShader(shaderTmp);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
}
