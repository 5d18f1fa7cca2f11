/*
 * Draws its children with its own shader and then restores the batch's previous shader, while
 * exposing progress through the FloatValueHolder accessors.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;

/**
 * Group that draws its children with its own shader and holds a float value.
 */
public final class ShaderGroup extends Group implements FloatValueHolder {
    /**
     * Read and written only through getValue and setValue.
     */
    public float progress;
    public final ShaderProgram shader;

    public ShaderGroup(ShaderProgram shader) {
        this.shader = shader;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // The shader is swapped only when it differs, since setShader can flush the batch;
        // restoring the old one afterwards returns siblings to their shader.
        ShaderProgram old = batch.getShader();
        ShaderProgram shader = this.shader;
        if (old != shader) {
            batch.setShader(shader);
        }
        super.draw(batch, parentAlpha);
        if (old != shader) {
            batch.setShader(old);
        }
    }

    @Override
    public final float getValue() {
        return progress;
    }

    @Override
    public final void setValue(float progressIn) {
        this.progress = progressIn;
    }
}
