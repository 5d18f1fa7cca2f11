/*
 * Draws one quad over the widget with a custom shader and a texture, and gives each corner its own
 * vertex color from a fixed palette chosen by mode. The constructor loads both asset requests
 * synchronously and keeps the texture and shader; dispose unloads them again. In draw, the texture
 * scale sent to the shader as u_texScale grows with the widget size, the switcher's zoom and this
 * widget's scale. Blending is off during the draw unless the switcher is locked.
 */
package org.welvidex.fpack.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class GradientBackground extends Widget implements Disposable {
    public final BackgroundSwitcher config;
    public final AssetManager context;
    public final int mode;
    public final AssetRequest bottomResource;
    public final float scale;
    public final Texture texture;
    public final ShaderProgram shaderProgram;
    public final AssetRequest topResource;
    /**
     * Four vertices of five floats each (x, y, packed color, u, v), the layout that
     * Batch.draw(texture, vertices, offset, count) takes.
     */
    public final float[] vertices;
    public final float prefHeight;
    public final float prefWidth;

    public GradientBackground(BackgroundSwitcher background, AssetManager assetStore, int mode, AssetRequest bottomRes, AssetRequest topRes, float scale, float f) {
        float[] fArr = new float[20];
        this.vertices = fArr;
        this.config = background;
        this.mode = mode;
        this.context = assetStore;
        this.topResource = topRes;
        this.bottomResource = bottomRes;
        this.scale = scale;
        // Blocking loads put the shader (bottomRes) and the texture (topRes) in the AssetManager
        // before get is called below.
        bottomRes.loadBlocking(assetStore);
        topRes.loadBlocking(assetStore);
        this.texture = (Texture) assetStore.get(topRes.fileName, topRes.type);
        this.shaderProgram = (ShaderProgram) assetStore.get(bottomRes.fileName, bottomRes.type);
        this.prefWidth = f;
        this.prefHeight = f;
        // Texture coordinates of the four quad corners
        fArr[3] = 0.0f;
        fArr[4] = 0.0f;
        fArr[8] = 0.0f;
        fArr[9] = 1.0f;
        fArr[13] = 1.0f;
        fArr[14] = 1.0f;
        fArr[18] = 1.0f;
        fArr[19] = 0.0f;
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public final void dispose() {
        AssetManager assetStore = this.context;
        AssetRequest assetRequest = this.bottomResource;
        assetRequest.unload(assetStore);
        this.topResource.unload(this.context);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.Actor
    public final void draw(Batch batch, float f) {
        float floatBits;
        float floatBits2;
        float floatBits3;
        super.draw(batch, f);
        // Actor alpha times parent alpha goes into every corner color.
        float a = getColor().a * f;
        // Modes 0, 1, 2 and 6 use one color on all corners, and modes 3 to 5 mix two or three. Any
        // other mode throws, but only once draw runs, not at construction.
        if (this.mode == 1) {
            floatBits3 = Color.toFloatBits(0.07450981f, 0.43137255f, 0.07450981f, a);
            floatBits2 = floatBits3;
            floatBits = floatBits3;
        } else if (this.mode == 6) {
            floatBits3 = Color.toFloatBits(1.0f, 1.0f, 1.0f, a);
            floatBits2 = floatBits3;
            floatBits = floatBits3;
        } else if (this.mode == 2) {
            floatBits3 = Color.toFloatBits(0.3137255f, 0.0f, 0.0f, a);
            floatBits2 = floatBits3;
            floatBits = floatBits3;
        } else if (this.mode != 0) {
            if (this.mode == 3) {
                floatBits3 = Color.toFloatBits(0.0f, 0.27450982f, 0.4117647f, a);
                floatBits2 = Color.toFloatBits(0.0f, 0.19607843f, 0.30588236f, a);
                // Mode 3: bottom-left and top-right share one color, while top-left and
                // bottom-right each get their own.
                floatBits = Color.toFloatBits(0.31764707f, 0.42352942f, 0.48235294f, a);
            } else if (this.mode == 4) {
                floatBits3 = Color.toFloatBits(0.03529412f, 0.23529412f, 0.03529412f, a);
                floatBits2 = floatBits3;
                // Mode 4: only the bottom-right corner differs.
                floatBits = Color.toFloatBits(0.07450981f, 0.43137255f, 0.07450981f, a);
            } else if (this.mode == 5) {
                floatBits2 = Color.toFloatBits(0.9372549f, 0.49803922f, 0.101960786f, a);
                floatBits = Color.toFloatBits(1.0f, 0.92941177f, 0.0f, a);
                // Mode 5: again only the bottom-right corner differs from the other three.
                floatBits3 = floatBits2;
            } else {
                throw new GdxRuntimeException("Unsupported background mode");
            }
        } else {
            floatBits3 = Color.toFloatBits(0.019607844f, 0.03137255f, 0.27450982f, a);
            floatBits2 = floatBits3;
            floatBits = floatBits3;
        }
        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();
        float[] fArr = this.vertices;
        // Corners go in the order bottom-left, top-left, top-right, bottom-right; floatBits3 goes
        // to the first and third, floatBits2 to the second and floatBits to the fourth.
        fArr[0] = x;
        fArr[1] = y;
        fArr[2] = floatBits3;
        fArr[5] = x;
        fArr[6] = y + height;
        fArr[7] = floatBits2;
        fArr[10] = x + width;
        fArr[11] = y + height;
        fArr[12] = floatBits3;
        fArr[15] = x + width;
        fArr[16] = y;
        fArr[17] = floatBits;
        float scaleX = width / getScaleX();
        float scaleY = height / getScaleY();
        BackgroundSwitcher backgroundStrips = this.config;
        // Size divided by actor scale, times zoom and scale, divided by texture size: a 512-wide
        // widget at scale 1 and zoom 1 with a 256-wide texture gives 2.
        float texScaleX = ((backgroundStrips.zoom * this.scale) * scaleX) / this.texture.getWidth();
        float texScaleY = ((this.scale * backgroundStrips.zoom) * scaleY) / this.texture.getHeight();
        // The batch's current shader is saved and put back after the draw, so later actors render
        // with it.
        ShaderProgram shader = batch.getShader();
        ShaderProgram shader2 = this.shaderProgram;
        batch.setShader(shader2);
        if (!backgroundStrips.locked) {
            batch.disableBlending();
        }
        // The uniform is set with a raw GLES20 call, which applies to the bound program, so bind
        // must come before it.
        shader2.setUniformi("u_texture", 0);
        shader2.bind();
        int location = shader2.getUniformLocation("u_texScale");
        GLES20.glUniform2f(location, texScaleX, texScaleY);
        batch.draw(this.texture, this.vertices, 0, 20);
        batch.setShader(shader);
        if (!backgroundStrips.locked) {
            batch.enableBlending();
        }
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget
    public final float getPrefHeight() {
        return this.prefHeight;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget
    public final float getPrefWidth() {
        return this.prefWidth;
    }
}
