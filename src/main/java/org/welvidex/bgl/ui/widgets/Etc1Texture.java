package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * The fields are shared between kinds. For kind 2, data is a ByteBuffer, projViewLocation is the
 * width, worldLocation is the height, and colorLocation is the header length (0 raw, 16 PKM).
 * Otherwise data is a ShaderProgram and the fields hold uniform locations. Kind 2 (the ETC1 data)
 * is in Etc1TextureInternals, out of the build.
 */
public final class Etc1Texture implements Disposable {
    public final Object data;
    public final int kind;
    public final int worldLocation, colorLocation, projViewLocation;

    public Etc1Texture(final int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // Kind 1 loads the shadow shader; every other kind, 0 included, loads the outline
                // shader.
                data = new ShaderProgram(
                        Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.shadow.vert").readString(),
                        Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.shadow.frag").readString());
                if (!((ShaderProgram) data).isCompiled())
                    throw new GdxRuntimeException(((ShaderProgram) data).getLog());
                projViewLocation = ((ShaderProgram) data).getUniformLocation("u_projViewTrans");
                worldLocation = ((ShaderProgram) data).getUniformLocation("u_worldTrans");
                colorLocation = ((ShaderProgram) data).getUniformLocation("u_color");
                break;
            default:
                data = new ShaderProgram(
                        Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.outline.vert").readString(),
                        Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.outline.frag").readString());
                if (!((ShaderProgram) data).isCompiled())
                    throw new GdxRuntimeException(((ShaderProgram) data).getLog());
                projViewLocation = ((ShaderProgram) data).getUniformLocation("u_projViewTrans");
                worldLocation = ((ShaderProgram) data).getUniformLocation("u_worldTrans");
                colorLocation = ((ShaderProgram) data).getUniformLocation("u_color");
                break;
        }
    }

    public final void render(Matrix4 viewProjectionMatrix, RenderContext context) {
        ((ShaderProgram) data).bind();
        ((ShaderProgram) data).setUniformMatrix(projViewLocation, viewProjectionMatrix);
        ((ShaderProgram) data).setUniformf(colorLocation, 1.0f);
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setCullFace(GL20.GL_FRONT);
        context.setDepthMask(false); // depth mask
    }

    public final void draw(final Renderable renderable) {
        ((ShaderProgram) data).setUniformMatrix(worldLocation, renderable.worldTransform);
        renderable.meshPart.render((ShaderProgram) data);
    }

    @Override
    public final void dispose() {
        // Kinds 0 and 1 hold a shader. Any other kind that holds a buffer frees it as an unsafe
        // ByteBuffer, which matches only buffers from BufferUtils.newUnsafeByteBuffer.
        switch (kind) {
            case 1:
            case 0:
                ((ShaderProgram) data).dispose();
                break;
            default:
                if (data instanceof ShaderProgram)
                    ((ShaderProgram) data).dispose();
                else
                    BufferUtils.disposeUnsafeByteBuffer((ByteBuffer) data);
                break;
        }
    }


    public final void setColor(float r, float g, float b, float a) {
        ((ShaderProgram) data).setUniformf(colorLocation, a);
    }

}
