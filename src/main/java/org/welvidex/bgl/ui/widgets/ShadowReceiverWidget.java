/*
 * Shadow-model widget whose `renderShadows` draws every renderable again through a second
 * `Etc1Texture` (`blobShadow`) in translucent black. The shader gets the camera matrix, an
 * identity `receiverTransform` and the light direction as a w=0 vector. Blending is enabled, depth
 * writes are off and front faces are culled while drawing.
 */
package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

public final class ShadowReceiverWidget extends ShadowModelWidget {

    public final Etc1Texture blobShadow;
    public final Matrix4 receiverTransform = new Matrix4();

    public ShadowReceiverWidget(NullShadowRenderer shadowEffect) {
        // Passes false for `asCube` to the base shader.
        super(false, shadowEffect);
        receiverTransform.idt();
        blobShadow = new Etc1Texture(1);
    }

    @Override
    public final void dispose() {
        super.dispose();
        blobShadow.dispose();
    }

    @Override
    public final void renderShadows(RenderContext renderContext, Array renderables, float parentAlpha) {
        // Rebuilds the combined alpha, because the base class passes only `parentAlpha` here.
        final float alpha = getColor().a * parentAlpha;
        renderContext.setBlending(true, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //--- Receiver-Shadows
        final Matrix4 combined = camera.combined;
        {
            final Etc1Texture shader = blobShadow;
            final ShaderProgram program = (ShaderProgram) shader.data;
            program.bind();
            program.setUniformMatrix(shader.projViewLocation, combined);
            program.setUniformMatrix("u_receiver", receiverTransform);
            final Vector3 vdir = lightDirection;
            final float vdirx = vdir.x, vdiry = vdir.y, vdirz = vdir.z;
            // A w of 0 makes the light a direction rather than a position.
            program.setUniformf("u_lightPos", vdirx, vdiry, vdirz, 0f);
            program.setUniformf(shader.colorLocation, 1f);

            renderContext.setDepthTest(GLES20.GL_LEQUAL);
            renderContext.setCullFace(GLES20.GL_FRONT);
            // Turns off depth writes so these shadow draws do not update the depth buffer.
            renderContext.setDepthMask(false);
        }
        // Shadows are drawn at three quarters of the widget's alpha.
        blobShadow.setColor(0, 0, 0, alpha * 0.75F);
        renderContext.setCullFace(GLES20.GL_FRONT);
        for (int i = 0, n = renderables.size; i < n; ++i) {
            blobShadow.draw((Renderable) renderables.get(i));
        }
        renderContext.setCullFace(GLES20.GL_BACK);
        //---
    }

}
